/* Stand-in for the MuPDF renderer's link of a page: its area and a visitor by kind. */
package com.artifex.mupdfdemo;

import android.graphics.RectF;

public abstract class LinkInfo {
	public final RectF rect;

	public LinkInfo(float l, float t, float r, float b) {
		rect = new RectF(l, t, r, b);
	}

	public abstract void acceptVisitor(LinkInfoVisitor visitor);
}
