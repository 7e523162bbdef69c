/*
 * Public fields for one media item: id, int w and h, two URL strings, type, action and target.
 */
package com.bratevel.common.bean;

public class ListItemMediaBean {
	public String id;
	public int w;
	public int h;
	public String url;
	public String mUrl;
	public int type;
	public int action;
	public String target;

}
