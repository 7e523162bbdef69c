/*
 * Carries one article detail reply: status, error, both ids, title, content, media strings and
 * magazine title.
 */
package com.bratevel.common.bean;

import java.util.List;

public class ArtDetailBean {
	public int status;
	public String error;
	public String magazineId;
	public String articleId;
	public String title;
	public String content;
	public List<String> mediaList;
	public String magTitle;
}
