/*
 * Pairs a list of InfoEntrySubBean items with a nexturl string, status and error.
 */
package com.bratevel.common.bean;

import java.util.List;

public class InfoEntryBean {
	public List<InfoEntrySubBean> ibLists;
	public String nexturl;
	public int status;
	public String error;

}
