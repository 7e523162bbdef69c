/*
 * Holds a status, an error, a list of ArticleSubBean entries and a nexturl string.
 */
package com.bratevel.common.bean;

import java.util.List;

public class ArticleBean {
	public int status;
	public String error;
	public List<ArticleSubBean> mArticleList;
	public String nexturl;

	@Override
	public String toString() {
		// The list is printed through each element's own toString, so every ArticleSubBean prints
		// its fields inline here.
		return "ArticleBean [status=" + status + ", error=" + error
				+ ", mArticleList=" + mArticleList + ", nexturl=" + nexturl
				+ "]";
	}
}
