/*
 * Plain holder of eight string fields describing a counter, filled through its setters and read
 * through its getters, with no checks or derived values. It implements Serializable, so an
 * instance can be passed whole through Java serialization, for example as a Serializable extra in
 * a Bundle.
 */
package torvatia.android.dao;

import java.io.Serializable;

public class CounterInfo implements Serializable{
	/**
	 * Kept fixed so that serialized instances stay readable while the field set stays compatible;
	 * changing fields without revisiting it can make reading fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -7140271991737268090L;
	/**
	 * Fields are package-private, so classes in this package can read or set them directly,
	 * bypassing the accessors.
	 */
	String branchArea;
	String counterName;
	String counterAddress;
	String counterPhoneNo;
	String counterCoordinate;
	String counterCoorIcon;
	String counterCoorImg;
	String counterNotice;
	
	
	public String getBranchArea() {
		return branchArea;
	}
	public void setBranchArea(String branchArea) {
		this.branchArea = branchArea;
	}
	public String getCounterName() {
		return counterName;
	}
	public void setCounterName(String counterName) {
		this.counterName = counterName;
	}
	public String getCounterAddress() {
		return counterAddress;
	}
	public void setCounterAddress(String counterAddress) {
		this.counterAddress = counterAddress;
	}
	public String getCounterPhoneNo() {
		return counterPhoneNo;
	}
	public void setCounterPhoneNo(String counterPhoneNo) {
		this.counterPhoneNo = counterPhoneNo;
	}
	public String getCounterCoordinate() {
		return counterCoordinate;
	}
	public void setCounterCoordinate(String counterCoordinate) {
		this.counterCoordinate = counterCoordinate;
	}
	public String getCounterCoorIcon() {
		return counterCoorIcon;
	}
	public void setCounterCoorIcon(String counterCoorIcon) {
		this.counterCoorIcon = counterCoorIcon;
	}
	public String getCounterCoorImg() {
		return counterCoorImg;
	}
	public void setCounterCoorImg(String counterCoorImg) {
		this.counterCoorImg = counterCoorImg;
	}
	public String getCounterNotice() {
		return counterNotice;
	}
	public void setCounterNotice(String counterNotice) {
		this.counterNotice = counterNotice;
	}
	
}
