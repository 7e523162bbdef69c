/*
 * Public fields for one category entry: ids, two titles, an int rId and a thumbnail.
 */
package com.bratevel.common.bean;

public class CategorySubBean {
	public String categoryId;
	public String title;
	public int rId;
	public String titleEn;
	public String thumbnail;

}
