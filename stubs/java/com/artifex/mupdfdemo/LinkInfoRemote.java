/* Stand-in for the MuPDF renderer's link to another document. */
package com.artifex.mupdfdemo;

public class LinkInfoRemote extends LinkInfo {
	public final String fileSpec;
	public final int pageNumber;

	public LinkInfoRemote(float l, float t, float r, float b, String fileSpec, int pageNumber) {
		super(l, t, r, b);
		this.fileSpec = fileSpec;
		this.pageNumber = pageNumber;
	}

	@Override
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitRemote(this);
	}
}
