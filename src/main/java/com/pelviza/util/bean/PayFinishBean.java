/*
 * Order details for the payment-finished screen: order number, subject and expiry time, all kept
 * as strings; it is Serializable so a whole bean can be passed as an Intent extra.
 */
package com.pelviza.util.bean;

import java.io.Serializable;

/**
 * 充值完成页显示的订单信息
 */
public class PayFinishBean implements Serializable {
	private String orderNo;
	private String subject;
	private String timeExpire;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTimeExpire() {
		return timeExpire;
	}

	public void setTimeExpire(String timeExpire) {
		this.timeExpire = timeExpire;
	}
}
