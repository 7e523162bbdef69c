/*
 * Holds one static instance, which set replaces.
 */
package com.bratevel.view.mupdf;

/**
 * The outline of the open document, kept between the reader and its outline list.
 */
public class OutlineActivityData {
	private static OutlineActivityData singleton;

	public static void set(OutlineActivityData data) {
		singleton = data;
	}
}
