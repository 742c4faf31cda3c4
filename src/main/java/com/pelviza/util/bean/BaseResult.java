/*
 * Holds a server reply whose data is one JSON object as a map; Utils.toResult fills it with Gson,
 * matching JSON keys to field names.
 */
package com.pelviza.util.bean;

import java.util.Map;

/**
 * 服务器应答：result 为 0 表示成功，data 为一个对象
 */
public class BaseResult {
	private int result;
	private String description;
	private Map<String,Object> data;

	public int getResult() {
		return result;
	}

	public String getDescription() {
		return description;
	}

	public Map<String,Object> getData() {
		return data;
	}
}
