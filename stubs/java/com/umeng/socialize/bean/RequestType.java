/* Stand-in for the Umeng share SDK (a sign-in and share service that cannot be had here). */
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
