/*
 * Holds the reply to a file upload: a result code and a nested object carrying the server-side
 * filename.
 */
package com.pelviza.util.bean;

/**
 * 文件上传的应答：data.filename 为服务器上的文件名
 */
public class FilePut {
	private int result;
	private FileName data;

	public int getResult() {
		return result;
	}

	public FileName getData() {
		return data;
	}

	public static class FileName {
		private String filename;

		public String getFilename() {
			return filename;
		}
	}
}
