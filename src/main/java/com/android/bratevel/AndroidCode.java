/*
 * Singleton holding four native methods from the "decode" library, which loads once when the class
 * initializes; callers get the shared instance through getInstance.
 */
package com.android.bratevel;

public class AndroidCode {
	static {  
        System.loadLibrary("decode");
    }
	private static AndroidCode androidcode;
	
	private  AndroidCode(){
		
	}
	
	public static AndroidCode  getInstance(){
		if(androidcode == null){
			androidcode = new AndroidCode();
		}
		return androidcode;
	}
    
    public native String gs() ;
    
    public native String os(String fileName) ;
    
    public native long optp(String key, String target,String crc) ;
    
    public native long op(String key, String target) ;
  
}
