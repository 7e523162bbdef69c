/*
 * Plain string fields for one search result entry; price and pubDate stay text, not numbers.
 */
package com.bratevel.common.bean;

public class SearchSubBean {
	public String brandId;
	public String magazineId;
	public String title;
	public String thumbnail_small;
	public String thumbnail;
	public String pubDate;
	public String issue;
	public String price;

}
