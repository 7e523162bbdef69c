/*
 * Three string fields per entry, page, small_pic_url and file_url, all kept as text.
 */
package com.bratevel.common.bean;

public class OnlieMagzineSubBean {
	public String page;
	public String small_pic_url;
	public String file_url;

}
