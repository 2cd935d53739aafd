/*
 * Mutable holder for four string values of a version record (number, file name, description and
 * name), with plain getters and setters and no checks.
 */
package torvatia.android.dao;

public class VerInfo {
	String verNo;
	String verFileName;
	String verDesc;
	String verName;
	public String getVerNo() {
		return verNo;
	}
	public void setVerNo(String verNo) {
		this.verNo = verNo;
	}
	public String getVerFileName() {
		return verFileName;
	}
	public void setVerFileName(String verFileName) {
		this.verFileName = verFileName;
	}
	public String getVerDesc() {
		return verDesc;
	}
	public void setVerDesc(String verDesc) {
		this.verDesc = verDesc;
	}
	public String getVerName() {
		return verName;
	}
	public void setVerName(String verName) {
		this.verName = verName;
	}
}
