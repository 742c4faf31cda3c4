/*
 * Plain data holder for one file upload: its path, name, type, holder id and creation time, with
 * setters for all five and getters only for the path and name.
 */
package com.pelviza.util.CacheUpload;

/**
 * 一次文件上传的记录
 */
public class CacheUpload {
	private long createDate;
	private String filePath;
	private long holderId;
	private int fileType;
	private String fileName;

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
