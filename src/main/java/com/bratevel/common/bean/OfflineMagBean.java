/*
 * Wraps one OfflineMagSubBean in omsbean together with a status code and an error string.
 */
package com.bratevel.common.bean;

public class OfflineMagBean {
	public int status;
	public String error;
	public OfflineMagSubBean omsbean;

}
