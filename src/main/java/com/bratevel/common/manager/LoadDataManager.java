/*
 * Fetches magazine and article data as JSON strings and parses it into beans through
 * ResultHandler, using local files as a cache. Cached methods ask FileHandler.getNeedLoad whether
 * to try the network. They fall back to the cache file when no network result came back, and write
 * the result back only when it came from the network and parsed into a usable bean. Paging, search
 * and offline-list methods call the network directly with no cache. The offline methods read
 * decrypted JSON from a magazine's unzipped folder.
 */
package com.bratevel.common.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bratevel.common.bean.ArtDetailBean;
import com.bratevel.common.bean.ArticleBean;
import com.bratevel.common.bean.InfoEntryBean;
import com.bratevel.common.bean.MagzineBean;
import com.bratevel.common.bean.OfflineMagBean;
import com.bratevel.common.bean.OnlieMagzineBean;
import com.bratevel.common.bean.SearchBean;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.common.handler.JsonHandler;
import com.bratevel.common.handler.ResultHandler;
import com.bratevel.common.handler.URLHandler;
import com.bratevel.common.handler.ZipFileHandler;
import com.bratevel.common.util.ConstantUtil;

import java.io.File;

/**
 * 加载网络数据，并缓存到本地文件
 * 
 * 
 */
public class LoadDataManager {

	/**
	 * Keeps the Context passed on the first getInstance call; contexts passed on later calls are
	 * ignored.
	 */
	private static LoadDataManager instance;

	private URLHandler urlHandler;
	private ResultHandler resultHandler;
	private FileHandler fileHandler;
	private Context context;

	public static LoadDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new LoadDataManager(context);
		}
		return instance;
	}

	private LoadDataManager(Context context) {
		this.context = context;
		urlHandler = new URLHandler();
		resultHandler = new ResultHandler();
		fileHandler = new FileHandler();
	}

	/**
	 * 获取搜索List
	 * 
	 * @param query
	 * @return
	 */
	public SearchBean getSearchBean(String query) {
		String result = urlHandler.getSearch(getBody(), query);
		return resultHandler.getSearchBean(result);
	}

	public ArticleBean getMoreArticleBean(String type, String url) {
		String result = urlHandler.getMoreArticleLists(getBody(), url);
		return resultHandler.getArticleBean(result);
	}

	public ArticleBean getArticleBean(String type) {
		String listPath = ConstantUtil.getArticleList(type);
		// When getNeedLoad is false the network is skipped and the cached file is read directly.
		boolean isLoad = fileHandler.getNeedLoad(listPath);
		boolean isFromWeb = false;
		String result = null;
		if(isLoad){
			result = urlHandler.getArticleLists(getBody());
		}
		// An empty result covers both a skipped request and an empty network reply; either way the
		// cached file is used.
		if (TextUtils.isEmpty(result)) {
			result = fileHandler.getContentByFile(listPath);
		}else{
			isFromWeb = true;
		}
		
		ArticleBean atb = resultHandler.getArticleBean(result);
		// Writing only for parsed network data keeps a bad reply from overwriting a good cache
		// file, and keeps cached text from being rewritten.
		if (atb != null && atb.mArticleList != null && isFromWeb) {
			fileHandler.writeResultToFile(listPath, result);
		}
		return atb;
	}

	public InfoEntryBean getNewInfoEntryBean(String cid,String lang) {
		// Cache key joins cid and lang, e.g. "3" and "en" give "3_en", so each language has its
		// own file.
		String filePath = ConstantUtil.getMagList(cid+"_"+lang);
		boolean isLoad = fileHandler.getNeedLoad(filePath);
		String result = null;
		if(isLoad){
			result = urlHandler.getMagCategory(getBody(), cid,lang);
		}
		boolean isFromWeb = false;
		if (TextUtils.isEmpty(result)) {
			result = fileHandler.getContentByFile(filePath);
		}else{
			isFromWeb = true;
		}
		InfoEntryBean cb = resultHandler.getInfoEntryBean(result);
		if (cb != null && cb.ibLists != null && isFromWeb) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return cb;
	}

	public ArtDetailBean getArtDetailBean(String articleId) {
		String artDetailPath = ConstantUtil.getArticleDetail(articleId);
		boolean isLoad = fileHandler.getNeedLoad(artDetailPath);
		String result = null;
		if(isLoad){
			result = urlHandler.getArticleDetail(getBody(), articleId);
		}
		boolean isFromWeb = false;
		if (TextUtils.isEmpty(result)) {
			result = fileHandler.getContentByFile(artDetailPath);
		}else{
			isFromWeb = true;
		}
		ArtDetailBean artb = resultHandler.getArtDetailBean(result);
		// Here success is judged by status == 1 rather than by a non-null list.
		if (artb != null && artb.status == 1) {
			if(isFromWeb)
			fileHandler.writeResultToFile(artDetailPath, result);
		}
		return artb;
	}

	public InfoEntryBean getMoreInfoEntryBean(String url) {
		String result = urlHandler.getInfoEntryResult(getBody(), url);
		return resultHandler.getInfoEntryBean(result);
	}

	public MagzineBean getMagzineBean(String brandId) {
		String magDesPath = ConstantUtil.getMagzineDes(brandId);
		boolean isLoad = fileHandler.getNeedLoad(magDesPath);
		String result = null;
		if(isLoad){
			result = urlHandler.getMagzineDes(getBody(), brandId);
		}
		// The int flag plays the same role as the boolean isFromWeb elsewhere: 0 means the text
		// came from the network, -1 means it came from the cache.
		int isFromWeb = -1;
		if (TextUtils.isEmpty(result)) {
			result = fileHandler.getContentByFile(magDesPath);
		}else{
			isFromWeb = 0;
		}
		MagzineBean mb = resultHandler.getMagzineBean(result);
		if (mb != null &&  isFromWeb==0 && mb.status == 1) {
			fileHandler.writeResultToFile(magDesPath, result);
		}
		return mb;
	}

	public InfoEntryBean getOverdueMag(String brandId) {
		String overDueMagPath= ConstantUtil.getOverdueMagzineDes(brandId);
		boolean isLoad = fileHandler.getNeedLoad(overDueMagPath);
		String result = null;
		if(isLoad){
			result = urlHandler.getMagzineOverdue(getBody(), brandId);
		}
		int isFromWeb = -1;
		if (TextUtils.isEmpty(result)) {
			result = fileHandler.getContentByFile(overDueMagPath);
		}else{
			isFromWeb = 0;
		}
		InfoEntryBean cb = resultHandler.getInfoEntryBean(result);
		if (cb != null && cb.ibLists != null && isFromWeb==0) {
			fileHandler.writeResultToFile(overDueMagPath, result);
		}
		return cb;
	}

	public OfflineMagBean getOfflineMagBean(String brandId) {
		String result = urlHandler.getMagzineOffline(getBody(), brandId);
		return resultHandler.getOfflineMagBean(result);
	}

	public OnlieMagzineBean getOnlieMagzineBean(String brandId) {
		String onlineMagPath= ConstantUtil.getMagOnline(brandId);
		boolean isLoad = fileHandler.getNeedLoad(onlineMagPath);
		String result = null;
		if(isLoad){
			result = urlHandler.getMagzineOnline(getBody(), brandId);
		}
		int isFromWeb = -1;
		if (TextUtils.isEmpty(result)) {
			result = fileHandler.getContentByFile(onlineMagPath);
		}else{
			isFromWeb = 0;
		}
		OnlieMagzineBean cb = resultHandler.getOnlieMagzineBean(result);
		if (cb != null && cb.osbLists != null && isFromWeb==0) {
			fileHandler.writeResultToFile(onlineMagPath, result);
		}
		return cb;
	}

	public ArticleBean getMoreArticleInMag(String nextUrl) {
		String result = urlHandler.getMoreArticleInMag(getBody(), nextUrl);
		return resultHandler.getArticleBean(result);

	}

	public ArticleBean getArticleInMag(String brandId) {
		String filePath = ConstantUtil.getArticlesImMagzine(brandId);
		boolean isLoad = fileHandler.getNeedLoad(filePath);
		String result = null;
		if(isLoad){
			result = urlHandler.getArticleInMag(getBody(), brandId);
		}
		int isFromWeb = -1;
		if (TextUtils.isEmpty(result)) {
			result = fileHandler.getContentByFile(filePath);
		}else{
			isFromWeb=0;
		}
		ArticleBean ab = resultHandler.getArticleBean(result);
		if (ab != null && ab.mArticleList != null&& isFromWeb==0) {
			fileHandler.writeResultToFile(filePath, result);
		}
		return ab;
	}

	/**
	 * 拼接body
	 */
	private String getBody() {
		// Rebuilt on every request from the stored context.
		return JsonHandler.getBaseParameter(context).toString();
	}
	
	
	
	/**
	 * Returns null when index.json is absent from the unzipped folder; otherwise it decrypts the
	 * file using the magazine id.
	 */
	public ArticleBean getOfflineArtcleList(String magId){
		String unZipPath = ConstantUtil.getTwUnzipPath(magId);
		String indexPath = unZipPath+"index.json";
		File indexFile = new File(indexPath);
		if(!indexFile.exists()){
			return null;
		}
		String result =  ZipFileHandler.decryptFile(magId, indexPath);
		return resultHandler.getArticleBean(result);
	}
	
	public ArtDetailBean getOfflineArtDetailBean(String magId,String articleId){
		String unZipPath = ConstantUtil.getTwUnzipPath(magId);
		// Unlike getOfflineArtcleList, this does not check that the file exists before decrypting
		// it.
		String filePath = unZipPath+articleId+".json";
		String result =  ZipFileHandler.decryptFile(magId, filePath);
		return resultHandler.getArtDetailBean(result);
	}

}
