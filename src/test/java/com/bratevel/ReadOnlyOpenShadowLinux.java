/*
 * Overrides ShadowLinux.open on API 26 and up so that a read-only open of a missing path throws
 * ErrnoException with ENOENT, while every other open goes to ShadowLinux unchanged.
 */
package com.bratevel;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.File;
import java.io.FileDescriptor;

/**
 * Host fix: Robolectric's ShadowLinux.open creates a missing file even when it is opened
 * read-only (BitmapFactory.decodeFile of a missing thumbnail leaves an empty file). As on a
 * device, a read-only open of a missing file fails with ENOENT here.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class ReadOnlyOpenShadowLinux extends ShadowLinux {
	@Implementation
	@Override
	protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
		// O_ACCMODE masks out flags such as O_CREAT, so only the access mode is compared with
		// O_RDONLY.
		if ((flags & OsConstants.O_ACCMODE) == OsConstants.O_RDONLY && !new File(path).exists()) {
			throw new ErrnoException("open", OsConstants.ENOENT);
		}
		return super.open(path, flags, mode);
	}
}
