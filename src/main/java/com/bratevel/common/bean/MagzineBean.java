/*
 * Wraps a single MagzineSubBean in msb alongside a status code and an error string.
 */
package com.bratevel.common.bean;

public class MagzineBean {
	public int status;
	public String error;
	public MagzineSubBean msb;

}
