/*
 * Turns article bean content into HTML that can be displayed from local files. The HTML template
 * is read from assets once and copied per article with its placeholders filled. handlerContent
 * replaces each media URL in the content with a local file path when one exists, then wraps every
 * img tag in a div.
 */
package com.bratevel.common.offlinetw;

import android.content.Context;
import android.text.TextUtils;

import com.bratevel.common.bean.ArtDetailBean;
import com.bratevel.common.bean.ArticleSubBean;
import com.bratevel.common.handler.FileHandler;
import com.bratevel.common.util.ConstantUtil;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentDataManager {
	private String moban;
	private Context context;

	public ContentDataManager(Context context) {
		this.context = context;
		// Read once here; each initTemplate call starts from this unchanged text.
		moban = FileHandler.getAssetString(context, "html/template.html");
	}

	public String initTemplate(ArticleSubBean subbean) {
		// String.replace returns a new string, so moban stays unfilled for the next article.
		String tempMoban = moban;
		tempMoban = tempMoban.replace("{title}", "");
		tempMoban = tempMoban.replace("{subtitle1}", subbean.magTitle);
		tempMoban = tempMoban.replace("{subtitle2}", "");
		return tempMoban;
	}

	public ArtDetailBean handlerContent(ArtDetailBean detailBean) {
		if (detailBean == null || TextUtils.isEmpty(detailBean.content))
			return detailBean;
		String content = detailBean.content;
		List<String> mediaList = detailBean.mediaList;
		if (mediaList != null && mediaList.size() > 0) {
			for (String media : mediaList) {
				// 本地 media 文件以网络 url 的 MD5 命名，
				// 找不到时再按原名查找
				
				String md5Path = ConstantUtil.getTwMediaPath("tw"+detailBean.magazineId, getMD5(media));
				File mediaFile = new File(md5Path);
				if(mediaFile.exists()){
					// replace swaps every occurrence of the URL in the content.
					content = content.replace(media, md5Path);
					continue;
				}
				
				String orgPath = ConstantUtil.getTwMediaPath("tw"+detailBean.magazineId, media);
				File orgFile = new File(orgPath);
				if(orgFile.exists()){
					content = content.replace(media, orgPath);
				}
				
			}
		}
		content = fiterHtmlTag(content,"<img([^>]*?)>");
		detailBean.content = content;
		return detailBean;
	}

	/**
	 * Wraps every match of the regex ht in a div, once each; with the img pattern, "<img src=a>"
	 * becomes "<div><img src=a></div>".
	 */
	public static String fiterHtmlTag(String str, String ht) {
		Pattern pattern = Pattern.compile(ht);

		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		boolean found = matcher.find();
		while (found) {
			String group = matcher.group(0);
			// quoteReplacement keeps any $ or \ in the tag from being read as group references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement("<div>" + group + "</div>"));
			found = matcher.find();
		}
		matcher.appendTail(sb);
		return sb.toString();
	}


	/**
	 * MD5加密  离线zip里的资源以MD5为文件命名
	 * 
	 * @param str
	 * @return
	 */
	public static String getMD5(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			// Each char is cast to a byte, keeping only its low 8 bits. So the hash matches a
			// UTF-8 hash only for ASCII text.
			char[] c = str.toCharArray();

			byte[] b = new byte[c.length];
			for (int i = 0; i < c.length; i++) {
				b[i] = (byte) c[i];
			}
			byte[] messageDigestByte = messageDigest.digest(b);
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < messageDigestByte.length; i++) {
				// The & 0xff mask makes the byte unsigned. Values below 16 get a leading zero,
				// e.g. 0x0a becomes "0a", so the result is always 32 hex chars.
				int val = messageDigestByte[i] & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
