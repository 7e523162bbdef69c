/*
 * Holds a status, an error string and a list of OnlieMagzineSubBean entries.
 */
package com.bratevel.common.bean;

import java.util.List;

public class OnlieMagzineBean {
	public int status;
	public String error;
	public List<OnlieMagzineSubBean> osbLists;

}
