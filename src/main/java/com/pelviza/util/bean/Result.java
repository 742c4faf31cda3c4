/*
 * Holds a server reply with only a result code and a description, and no data.
 */
package com.pelviza.util.bean;

/**
 * 服务器应答：只有结果码和说明
 */
public class Result {
	private int result;
	private String description;

	public int getResult() {
		return result;
	}

	public String getDescription() {
		return description;
	}
}
