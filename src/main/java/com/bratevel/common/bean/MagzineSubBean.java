/*
 * Plain public fields for one magazine record; hasArt and online are ints while price and
 * purchased are strings.
 */
package com.bratevel.common.bean;

public class MagzineSubBean {
	public String title;
	public String brandId;
	public String magazineId;
	public String price;
	public String press;
	public String pubDate;
	public String issue;
	public String period;
	public String thumbnail;
	public String des;
	public int hasArt;
	public String purchased;
	public int online;
}
