/*
 * Plain holder pairing a status and error with a list of CategorySubBean entries.
 */
package com.bratevel.common.bean;

import java.util.List;

public class CategoryBean {
	public int status;
	public List<CategorySubBean> cgLists;
	public String error;

}
