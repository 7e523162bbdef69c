/*
 * Declares an empty public class with no fields or methods.
 */
package com.bratevel.share_library;

public class QQShareUtil {
}
