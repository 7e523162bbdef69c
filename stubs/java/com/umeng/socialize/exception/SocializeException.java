/* Stand-in for the Umeng share SDK (a sign-in and share service that cannot be had here). */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
