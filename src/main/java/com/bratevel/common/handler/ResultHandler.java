/*
 * Turns raw JSON response strings into bean objects. Each public method parses the root object and
 * copies status; only when status equals 1 does it read the data part, using a private helper per
 * item, and otherwise it keeps the error text. A null input, or any exception while parsing or
 * reading, yields null, so callers get null both for no response and for an unreadable one.
 * Missing keys fall back to the org.json defaults, "" for strings and 0 for numbers, rather than
 * failing.
 */
package com.bratevel.common.handler;

import android.text.TextUtils;

import com.bratevel.common.bean.ArtDetailBean;
import com.bratevel.common.bean.ArticleBean;
import com.bratevel.common.bean.ArticleSubBean;
import com.bratevel.common.bean.InfoEntryBean;
import com.bratevel.common.bean.InfoEntrySubBean;
import com.bratevel.common.bean.ListItemMediaBean;
import com.bratevel.common.bean.MagzineBean;
import com.bratevel.common.bean.MagzineSubBean;
import com.bratevel.common.bean.OfflineMagBean;
import com.bratevel.common.bean.OfflineMagSubBean;
import com.bratevel.common.bean.OnlieMagzineBean;
import com.bratevel.common.bean.OnlieMagzineSubBean;
import com.bratevel.common.bean.SearchBean;
import com.bratevel.common.bean.SearchSubBean;
import com.bratevel.common.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CMS所有的返回数据处理接口（返回JavaBean）
 * 
 */
public class ResultHandler {

	private static final String TAG = "ResultHandler";

	// 获取文章详情信息
	public ArtDetailBean getArtDetailBean(String result) {
		if (result == null)
			return null;
		try {
			JSONObject rootJson = new JSONObject(result);
			ArtDetailBean artb = new ArtDetailBean();
			// A missing or non-numeric status becomes 0, which takes the error branch.
			artb.status = rootJson.optInt("status");
			if (artb.status == 1) {
				// Success expects a data object; if it is absent, the next read throws and the
				// catch returns null.
				JSONObject obj = rootJson.optJSONObject("data");
				artb.articleId = obj.optString("articleId");
				artb.magazineId = obj.optString("magazineId");
				artb.title = obj.optString("title");
				artb.magTitle = obj.optString("magTitle");
				artb.content = obj.optString("content");
				ArrayList<String> mediaList = new ArrayList<String>();
				JSONArray mediaListJsonArray = obj.optJSONArray("media");
				// A missing media array counts as zero items, which leaves an empty list rather
				// than null.
				int length = mediaListJsonArray == null ? 0 : mediaListJsonArray.length();
				for (int i = 0; i < length; i++) {
					Object opt = mediaListJsonArray.opt(i);
					// Media entries come in two shapes: objects, from which only mUrl is kept, and
					// plain strings, which are kept as they are. For example, [{"mUrl":"m1"},"u2"]
					// gives ["m1","u2"].
					if (opt instanceof JSONObject) {
						ListItemMediaBean itemMediaBean = getListItemMediaBean(mediaListJsonArray.optJSONObject(i));
						mediaList.add(itemMediaBean.mUrl);
					} else {
						mediaList.add(mediaListJsonArray.optString(i));
					}
				}
				artb.mediaList = mediaList;
				return artb;
			}
			artb.error = rootJson.optString("error");
			return artb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies every media field, with absent numbers as 0 and absent strings as "".
	 * getArtDetailBean reads only mUrl from the result.
	 */
	private ListItemMediaBean getListItemMediaBean(JSONObject obj) {
		ListItemMediaBean lsbean = new ListItemMediaBean();
		lsbean.h = obj.optInt("h");
		lsbean.w = obj.optInt("w");
		lsbean.id = obj.optString("id");
		lsbean.url = obj.optString("url");
		lsbean.mUrl = obj.optString("mUrl");
		lsbean.type = obj.optInt("type");
		lsbean.target = obj.optString("target");
		lsbean.action = obj.optInt("action");
		return lsbean;
	}

	public ArticleBean getArticleBean(String result) {
		if (result == null)
			return null;
		try {
			JSONObject obj = new JSONObject(result);
			ArticleBean atb = new ArticleBean();

			List<ArticleSubBean> ibLists = new ArrayList<ArticleSubBean>();
			atb.status = obj.optInt("status");

			if (atb.status == 1) {
				JSONArray array = obj.optJSONArray("data");
				// An absent data array gives an empty article list rather than null, and nextUrl
				// is kept for the load-more request.
				int size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					ArticleSubBean isb = getArticleSubBean(array.optJSONObject(i));
					ibLists.add(isb);
				}
				atb.mArticleList = ibLists;
				atb.nexturl = obj.optString("nextUrl");
				return atb;
			}
			atb.error = obj.optString("error");
			return atb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private ArticleSubBean getArticleSubBean(JSONObject obj) {
		ArticleSubBean atb = new ArticleSubBean();
		atb.articleId = obj.optString("articleId");
		atb.magazineId = obj.optString("magazineId");
		atb.title = obj.optString("title");
		atb.magTitle = obj.optString("magTitle");
		atb.des = obj.optString("des");
		atb.thumbnail_small = obj.optString("thumbnail_small");
		// type records whether a small thumbnail exists: 1 when thumbnail_small holds text, and 0
		// when the key is absent or its value is "".
		if (TextUtils.isEmpty(atb.thumbnail_small)) {
			atb.type = 0;
		} else {
			atb.type = 1;
		}
		atb.thumbnail = obj.optString("thumbnail");
		atb.pubDate = obj.optString("pubDate");
		return atb;
	}

	// 获取某品牌下的某期杂志
	public InfoEntryBean getInfoEntryBean(String result) {
		if (result == null)
			return null;
		try {
			JSONObject obj = new JSONObject(result);

			InfoEntryBean ieb = new InfoEntryBean();
			List<InfoEntrySubBean> ibLists = new ArrayList<InfoEntrySubBean>();
			ieb.status = obj.optInt("status");
			if (ieb.status == 1) {

				JSONArray array = obj.optJSONArray("data");
				// As with articles, a missing data array yields an empty list, and nextUrl is
				// stored alongside it.
				int size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					InfoEntrySubBean isb = getInfoEntrySubBean(array.optJSONObject(i));
					ibLists.add(isb);
				}
				ieb.ibLists = ibLists;
				ieb.nexturl = obj.optString("nextUrl");
				Log.i("mg", ieb.nexturl);
				return ieb;
			}
			ieb.error = obj.optString("error");
			return ieb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private InfoEntrySubBean getInfoEntrySubBean(JSONObject obj) {
		InfoEntrySubBean isb = new InfoEntrySubBean();
		isb.brandId = obj.optString("brandId");
		isb.magazineId = obj.optString("magazineId");
		isb.title = obj.optString("title");
		isb.issue = obj.optString("issue");
		isb.thumbnail_small = obj.optString("thumbnail_small");
		isb.thumbnail = obj.optString("thumbnail");
		isb.pubDate = obj.optString("pubDate");
		isb.price = obj.optString("price");
		isb.issueType = obj.optString("issueType");
		isb.favDate = obj.optString("favDate");
		return isb;
	}

	/**
	 * 获取SearchBean
	 * 
	 * @param result
	 * @return
	 */
	public SearchBean getSearchBean(String result) {
		if (result == null)
			return null;
		Log.e(TAG, result);
		try {
			JSONObject obj = new JSONObject(result);
			SearchBean mb = new SearchBean();

			mb.status = obj.optInt("status");
			if (mb.status == 1) {
				JSONObject dataJson = obj.optJSONObject("data");
				// With status 1 but no data object or no mag array, the bean is returned holding
				// only status, without setting mag or error.
				if (dataJson != null) {
					JSONArray magJsonArray = dataJson.optJSONArray("mag");
					if (magJsonArray != null) {
						int length = magJsonArray.length();
						ArrayList<SearchSubBean> list = new ArrayList<SearchSubBean>();
						for (int i = 0; i < length; i++) {
							JSONObject sbJson = magJsonArray.optJSONObject(i);
							SearchSubBean ssb = new SearchSubBean();
							ssb.pubDate = sbJson.optString("pubDate");
							ssb.title = sbJson.optString("title");
							ssb.price = sbJson.optString("price");
							ssb.thumbnail = sbJson.optString("thumbnail");
							ssb.issue = sbJson.optString("issue");
							ssb.thumbnail_small = sbJson.optString("thumbnail_small");
							ssb.brandId = sbJson.optString("brandId");
							ssb.magazineId = sbJson.optString("magazineId");
							list.add(ssb);
						}
						mb.mag = list;
						return mb;
					}
				}
			} else {
				// error is read only on failure here.
				mb.error = obj.optString("error");
			}
			return mb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 获取某期杂志详情
	public MagzineBean getMagzineBean(String result) {
		if (result == null)
			return null;
		Log.e(TAG, result);
		try {
			JSONObject obj = new JSONObject(result);
			MagzineBean mb = new MagzineBean();

			mb.status = obj.optInt("status");
			if (mb.status == 1) {
				mb.msb = getMagzineSubBean(obj.optJSONObject("data"));
			}
			// error is read whatever the status; on success it is "" unless the response carries
			// an error key.
			mb.error = obj.optString("error");
			return mb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private MagzineSubBean getMagzineSubBean(JSONObject obj) {
		MagzineSubBean msb = new MagzineSubBean();
		msb.brandId = obj.optString("brandId");
		msb.des = obj.optString("des");
		msb.issue = obj.optString("issue");
		msb.magazineId = obj.optString("magazineId");
		msb.period = obj.optString("period");
		msb.press = obj.optString("press");
		msb.pubDate = obj.optString("pubDate");
		msb.purchased = obj.optString("purchased");
		msb.thumbnail = obj.optString("thumbnail");
		msb.title = obj.optString("title");
		msb.hasArt = obj.optInt("hasArt");
		msb.online = obj.optInt("online");
		return msb;
	}

	// 获取杂志在线阅读的页面列表
	public OnlieMagzineBean getOnlieMagzineBean(String result) {
		if (result == null)
			return null;
		try {
			JSONObject obj = new JSONObject(result);
			OnlieMagzineBean mb = new OnlieMagzineBean();
			mb.status = obj.optInt("status");
			if (mb.status == 1) {
				List<OnlieMagzineSubBean> osbLists = new ArrayList<OnlieMagzineSubBean>();
				JSONArray array = obj.optJSONArray("data");
				// Each page item keeps its file URL, its page label as a string and its small
				// picture URL; a missing array gives an empty list.
				int size = array == null ? 0 : array.length();
				for (int i = 0; i < size; i++) {
					OnlieMagzineSubBean osb = getOnlieMagzineSubBean(array.optJSONObject(i));
					osbLists.add(osb);
				}
				mb.osbLists = osbLists;
			}
			mb.error = obj.optString("error");
			return mb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private OnlieMagzineSubBean getOnlieMagzineSubBean(JSONObject obj) {
		OnlieMagzineSubBean osb = new OnlieMagzineSubBean();
		osb.file_url = obj.optString("file_url");
		osb.page = obj.optString("page");
		osb.small_pic_url = obj.optString("small_pic_url");
		return osb;
	}
	
	// 获取杂志离线下载信息
	public OfflineMagBean getOfflineMagBean(String result) {
		if (result == null)
			return null;
		Log.e(TAG, result);
		try {
			JSONObject obj = new JSONObject(result);
			OfflineMagBean mb = new OfflineMagBean();
			mb.status = obj.optInt("status");
			if (mb.status == 1) {
				mb.omsbean = getOfflineMagSubBean(obj.optJSONObject("data"));

			}
			mb.error = obj.optString("error");
			return mb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private OfflineMagSubBean getOfflineMagSubBean(JSONObject obj) {
		OfflineMagSubBean omsbean = new OfflineMagSubBean();
		// The JSON keys differ from the bean names: pdf maps to url, xflag to protectKey and xtype
		// to type. fileSize is read as a long, which is 0 when absent.
		omsbean.setUrl(obj.optString("pdf"));// 杂志
		omsbean.setProtectKey(obj.optString("xflag"));// key
		omsbean.setType(obj.optString("xtype"));// type
		omsbean.setFileSize(obj.optLong("fileSize"));
		// The article sub-object is optional; without it the tuwen setters are never called, so
		// those fields stay as the bean leaves them.
		JSONObject article = obj.optJSONObject("article");// 图文
		if (article != null) {
			omsbean.setFile_tuwen(article.optString("file"));
			omsbean.setFileSize_tuwen(article.optLong("fileSize"));
			omsbean.setXtype_tuwen(article.optString("xtype"));
		}
		return omsbean;
	}
}
