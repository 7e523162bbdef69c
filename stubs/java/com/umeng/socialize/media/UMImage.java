/* Stand-in for the Umeng share SDK (a sign-in and share service that cannot be had here). */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
	public final File file;

	public UMImage(Context context, File file) {
		this.file = file;
	}
}
