/*
 * Plain holder of one currency's Chinese and English names and its buy and sell rates at one bank,
 * filled through setters; a rate that is never set stays 0.0.
 */
package torvatia.android.dao;

/**
 * 某银行一种货币的中英文名称及买入价、卖出价
 */
public class CcyInfo {
	String chiName;
	String engName;
	float buy;
	float sell;

	public String getChiName() {
		return chiName;
	}
	public void setChiName(String chiName) {
		this.chiName = chiName;
	}
	public String getEngName() {
		return engName;
	}
	public void setEngName(String engName) {
		this.engName = engName;
	}
	public float getBuy() {
		return buy;
	}
	public void setBuy(float buy) {
		this.buy = buy;
	}
	public float getSell() {
		return sell;
	}
	public void setSell(float sell) {
		this.sell = sell;
	}
}
