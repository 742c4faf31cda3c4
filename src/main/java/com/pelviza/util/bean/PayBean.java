/*
 * Data holder for one record with a string mode, an integer count, a long time value and a string
 * channel. The fields are public, so code can skip the accessors, and nothing validates or
 * converts the values.
 */
package com.pelviza.util.bean;

public class PayBean {

	public String currencyMode;
	public int currencyCount;
	public long currencyTime;
	public String currencyChannel ;
	public String getCurrencyMode() {
		return currencyMode;
	}
	public void setCurrencyMode(String currencyMode) {
		this.currencyMode = currencyMode;
	}
	public int getCurrencyCount() {
		return currencyCount;
	}
	public void setCurrencyCount(int currencyCount) {
		this.currencyCount = currencyCount;
	}
	public long getCurrencyTime() {
		return currencyTime;
	}
	public void setCurrencyTime(long currencyTime) {
		this.currencyTime = currencyTime;
	}
	public String getCurrencyChannel() {
		return currencyChannel;
	}
	public void setCurrencyChannel(String currencyChannel) {
		this.currencyChannel = currencyChannel;
	}
	
	
}
