/*
 * Plain record for one article list entry, serializable so it can be passed around in serialized
 * form.
 */
package com.bratevel.common.bean;

import java.io.Serializable;

public class ArticleSubBean implements Serializable {
	public String articleId;
	public String magazineId;
	public String title;
	public String thumbnail_small;
	public String thumbnail;
	public String pubDate;
	public String magTitle;
	public String des;

	/**
	 * type starts at 0 and keeps that value unless a caller sets it.
	 */
	public int type = 0;

	@Override
	public String toString() {
		// Builds a one-line dump of every string field; type is not included.
		return "ArticleBean [articleId=" + articleId + ", magazineId="
				+ magazineId + ", title=" + title + ", thumbnail_small="
				+ thumbnail_small + ", thumbnail=" + thumbnail + ", pubDate="
				+ pubDate + ", magTitle=" + magTitle + ", des=" + des + "]";
	}
}
