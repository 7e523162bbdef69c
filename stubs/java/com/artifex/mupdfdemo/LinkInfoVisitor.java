/* Stand-in for the MuPDF renderer's visitor of links by kind. */
package com.artifex.mupdfdemo;

public abstract class LinkInfoVisitor {
	public abstract void visitInternal(LinkInfoInternal li);

	public abstract void visitExternal(LinkInfoExternal li);

	public abstract void visitRemote(LinkInfoRemote li);
}
