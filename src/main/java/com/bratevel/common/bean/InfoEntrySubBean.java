/*
 * Plain public fields for one list entry; every field, price and dates included, is kept as text.
 */
package com.bratevel.common.bean;

public class InfoEntrySubBean {
	public String brandId;
	public String magazineId;
	public String title;
	public String thumbnail_small;
	public String thumbnail;
	public String pubDate;
	public String issue;
	public String price;
	public String favDate;
	public String issueType;
}
