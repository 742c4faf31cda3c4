/*
 * Holds a server reply whose data is a list of JSON objects, each kept as a key-to-value map; the
 * fields have no setters.
 */
package com.pelviza.util.bean;

import java.util.List;
import java.util.Map;

/**
 * 服务器应答：result 为 0 表示成功，data 为一个列表
 */
public class BaseListResult {
	private int result;
	private String description;
	private List<Map<String,Object>> data;

	public int getResult() {
		return result;
	}

	public String getDescription() {
		return description;
	}

	public List<Map<String,Object>> getData() {
		return data;
	}
}
