/*
 * Holds one OnlieMagzineBean in a static field, shared across the process; it is null until set.
 */
package com.bratevel.common.util;

import com.bratevel.common.bean.OnlieMagzineBean;

public class PublicDataUtils {

	private static OnlieMagzineBean omagbean;
	
	public static void setOnlieMagzineBean(OnlieMagzineBean omb){
		omagbean = omb;

	}
	
	public static OnlieMagzineBean getOnlieMagzineBean(){
		return omagbean;
	}
}
