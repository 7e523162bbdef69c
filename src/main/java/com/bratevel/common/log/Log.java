/*
 * Forwards each call to android.util.Log at the matching level under the fixed tag "mg", and
 * prefixes the message with the caller-given name and a colon. DEBUG starts false and no code here
 * changes it, so as shown nothing is output.
 */
package com.bratevel.common.log;

/**
 * 自定义log工具;DEBUG为false时不输出日志
 * 
 */
public class Log{
	private static boolean DEBUG = false;
	private static String FLAG = "mg";
	public static void i(String staticName,String msg){
		if (DEBUG) {
			
			android.util.Log.i(FLAG, staticName+":   " + msg);
		}
	}
	
	public static void w(String staticName,String msg){
		if (DEBUG) {
			
			android.util.Log.w(FLAG, staticName+":   " + msg);
		}
	}

	public static void e(String staticName,String msg){
		if (DEBUG) {
			android.util.Log.e(FLAG, staticName +":   " + msg);
		}
	}
	
	/**
	 * Passes the exception along so its stack trace is logged with the message.
	 */
	public static void e(String staticName,String msg,Exception e){
		if (DEBUG) {
			android.util.Log.e(FLAG, staticName +":   " + msg,e);
		}
	}
	
	public static void e(String staticName,String msg,Error e){
		if (DEBUG) {
			android.util.Log.e(FLAG, staticName +":   " + msg,e);
		}
	}	
	
	public static void v(String staticName,String msg){
		if (DEBUG) {
			android.util.Log.v(FLAG, staticName+":   " + msg);
		}
	}
	
	public static void d(String staticName,String msg){
		if (DEBUG) {
			android.util.Log.d(FLAG, staticName+":   " + msg);
		}
	}

}
