/*
 * One notice in a notice list, with id, type, read state, title, body and creation time; it is
 * Serializable so it can travel as an Intent extra through Utils.startActivity.
 */
package com.pelviza.util.bean;

import java.io.Serializable;

/**
 * 公告列表中的一条公告
 */
public class NoticeListBean implements Serializable {
	private int noticeId;
	private int noticeType;
	private int isread;
	private String title;
	private String contents;
	/**
	 * A long, so a millisecond timestamp fits without overflow.
	 */
	private long createTime;

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
