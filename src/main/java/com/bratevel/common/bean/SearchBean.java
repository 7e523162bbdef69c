/*
 * Holds a status, an error string and the result list in the field mag.
 */
package com.bratevel.common.bean;

import java.util.List;

public class SearchBean {
	public int status;
	public String error;
	public List<SearchSubBean> mag;

}
