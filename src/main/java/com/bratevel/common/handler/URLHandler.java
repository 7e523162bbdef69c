/*
 * Sends every CMS request. Each method picks an endpoint, fills its {$...} placeholders by literal
 * text replacement, posts the caller's body through one shared ApiClient, and returns the raw
 * response string unchanged, in the form that ResultHandler's methods parse. The load-more methods
 * skip the templates and post to a URL the caller already holds.
 */
package com.bratevel.common.handler;

import com.bratevel.common.log.Log;
import com.bratevel.common.util.ApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * CMS所有接口
 * 
 */
public class URLHandler {

	/**
	 * All methods post through this single instance.
	 */
	private ApiClient apiClient = new ApiClient();

	/**
	 * 获取某品牌下的详情杂志
	 * 
	 */
	public String getInfoEntryResult(String body, String url) {
		Log.i("mg", "getInfoEntryResult body:" + body);
		return apiClient.http_single_post(url, body);
	}

	/**
	 * 获取推荐列表数据
	 * 
	 */
	public String getReCommendCategoryResult(String body) {
		// This is the same endpoint that getArticleLists uses; the two-argument overload posts to
		// a URL the caller supplies instead.
		String url = "http://api.magazine.example/v1/Article/lists/";
		return apiClient.http_single_post(url, body);
	}

	/**
	 * 获取推荐列表数据--加载更多
	 * 
	 */
	public String getReCommendCategoryResult(String body, String url) {
		return apiClient.http_single_post(url, body);
	}

	/**
	 * 获取杂志分类数据
	 * 
	 */
	public String getCategoryByMagResult(String body) {
		String url = "http://api.magazine.example/v1/Magazine/category/";
		return apiClient.http_single_post(url, body);
	}

	/**
	 * 获取更多文章
	 * 
	 */
	public String getMoreArticleLists(String body, String url) {
		Log.i("mg", "url = " + url);
		return apiClient.http_single_post(url, body);
	}
	
	public String getArticleLists(String body){
		String url = "http://api.magazine.example/v1/Article/lists/";
		Log.i("mg", "url = " + url);
		return apiClient.http_single_post(url, body);
	}
	/**
	 * 获取杂志库列表
	 * 
	 */
	public String getMagCategory(String body, String id, String type) {
		String url = "http://api.magazine.example/v1/Magazine/lists/id/{$categoryid}/type/{$type}";
		// Each placeholder is replaced literally; for example, id "3" and type "1" give a path
		// ending /id/3/type/1. A null id or type throws NullPointerException from String.replace.
		url = url.replace("{$categoryid}", id);
		url = url.replace("{$type}", type);
		Log.i("mg", "url = " + url);
		return apiClient.http_single_post(url, body);
	}

	/**
	 * 搜索杂志
	 * 
	 * @param body
	 * @param searchKey
	 * @return
	 */
	public String getSearch(String body, String searchKey) {
		String url = "http://api.magazine.example/v1/Magazine/search/key/{$key}";
		url = url.replace("{$key}", searchKey);
		return apiClient.http_single_post(url, body);
	}

	/**
	 * 获取杂志详情
	 * 
	 * @param body
	 * @param magId
	 * @return
	 */
	public String getMagzineDes(String body, String magId) {
		String url = "http://api.magazine.example/v1/Magazine/issue/id/{$magzineId}/";
		url = url.replace("{$magzineId}", magId);
		return apiClient.http_single_post(url, body);
	}

	/**
	 * 获取杂志里的文章(加载更多)
	 * 
	 * @param body
	 * @param nextUrl
	 *            url
	 * @return
	 */
	public String getMoreArticleInMag(String body, String nextUrl) {
		// nextUrl is posted to as given, with no placeholder filling.
		return apiClient.http_single_post(nextUrl, body);
	}
	public String getArticleInMag(String body, String magId) {
		String url =  "http://api.magazine.example/v1/Article/lists/id/{$magazineId}";
		// This loads the first page of a magazine's articles; getMoreArticleInMag posts to a
		// ready-made URL for later pages.
		url = url.replace("{$magazineId}", magId);
		return apiClient.http_single_post(url, body);
	}
	/**
	 * 获取往期杂志
	 */
	public String getMagzineOverdue(String body, String brandId) {
		String url = "http://api.magazine.example/v1/Magazine/overdue/id/{$brandId}/";
		url = url.replace("{$brandId}", brandId);
		return apiClient.http_single_post(url, body);
	}

	/**
	 * 获取相关杂志
	 */
	public String getMagzineReCommon(String body, String magzineId) {
		String url = "http://api.magazine.example/v1/Magazine/related/id/{$magzineId}/";
		url = url.replace("{$magzineId}", magzineId);
		return apiClient.http_single_post(url, body);
	}

	/**
	 * 获取在线阅读的网址接口
	 * 
	 * @param body
	 * @param magId
	 * @return
	 */
	public String getMagzineOnline(String body, String magId) {
		String url = "http://api.magazine.example/v1/Magazine/online/id/{$magzineId}/";
		url = url.replace("{$magzineId}", magId);
		return apiClient.http_single_post(url, body);
	}

	/**
	 * 获取离线阅读的网址接口
	 * 
	 * @param body
	 * @param magId
	 * @return
	 */
	public String getMagzineOffline(String body, String magId) {
		String url = "http://api.magazine.example/v1/Magazine/download/id/{$magzineId}/";
		url = url.replace("{$magzineId}", magId);
		android.util.Log.d("ww", "url:"+url);
		android.util.Log.d("ww", "body:"+body);
		return apiClient.http_single_post(url, body);
	}

	/**
	 * 获取图文详情
	 * 
	 * @param body
	 * @param articleId
	 * @return
	 */
	public String getArticleDetail(String body, String articleId) {
		String url = "http://api.magazine.example/v1/Article/read/id/{$articleId}/type/html";
		// articleId fills the path, and the type segment is fixed to html.
		url = url.replace("{$articleId}", articleId);
		return apiClient.http_single_post(url, body);
	}

	public String getSearchResult(String key, String body) {
		String url = "http://api.magazine.example/v1/Magazine/search/key/{$key}";
		try {
			// URLEncoder applies form encoding, so "a b&c" becomes "a+b%26c" before it is
			// inserted. This is the only method here that encodes its argument.
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 were unsupported, the raw key would be used; every Java platform must
			// support UTF-8, so this branch is not expected to run.
			e.printStackTrace();
		}
		url = url.replace("{$key}", key);
		return apiClient.http_single_post(url, body);
	}
}
