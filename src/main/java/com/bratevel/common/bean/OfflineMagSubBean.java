/*
 * A plain data holder for one copy of an issue kept offline: its ids, download address and local
 * path, sizes, state and reading marks, plus a second 图文 file with its own name, size and type. It
 * has only getters and setters; nothing here checks or derives a value.
 */
package com.bratevel.common.bean;

/**
 * One downloaded or downloading copy: a row of user_mag_table, or the download answer's data.
 */
public class OfflineMagSubBean {
	private String fileId;
	private String thumbnailURL;
	private int state;
	private String url;
	private String path;
	private String title;
	/**
	 * A long, so sizes above 2 GB still fit. The 图文 file's size is kept apart in fileSize_tuwen.
	 */
	private long fileSize;
	/**
	 * Kept as the text it arrives in; nothing here parses it.
	 */
	private String createDate;
	private int folderId;
	private int fileType;
	private int readProgress;
	private int twRead;
	/**
	 * Unlike the fields above, the three _tuwen fields describe the 图文 package. DataLayerTest
	 * expects xtype_tuwen to read zip for its sample download answer.
	 */
	private String file_tuwen;
	private long fileSize_tuwen;
	private String xtype_tuwen;
	private String protectKey;
	private String type;
	private String superId;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getFolderId() {
		return folderId;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setReadProgress(int readProgress) {
		this.readProgress = readProgress;
	}

	public int getTwRead() {
		return twRead;
	}

	public void setTwRead(int twRead) {
		this.twRead = twRead;
	}

	public String getFile_tuwen() {
		return file_tuwen;
	}

	public void setFile_tuwen(String file_tuwen) {
		this.file_tuwen = file_tuwen;
	}

	public long getFileSize_tuwen() {
		return fileSize_tuwen;
	}

	public void setFileSize_tuwen(long fileSize_tuwen) {
		this.fileSize_tuwen = fileSize_tuwen;
	}

	public String getXtype_tuwen() {
		return xtype_tuwen;
	}

	public void setXtype_tuwen(String xtype_tuwen) {
		this.xtype_tuwen = xtype_tuwen;
	}

	public void setProtectKey(String protectKey) {
		this.protectKey = protectKey;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSuperId(String superId) {
		this.superId = superId;
	}
}
