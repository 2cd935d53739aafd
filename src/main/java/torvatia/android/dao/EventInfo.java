/*
 * Holds the text and image references of one event, plus a Bitmap for its icon, all set at
 * construction and changeable later through setters. Unlike CounterInfo it is not Serializable.
 */
package torvatia.android.dao;

import android.graphics.Bitmap;

public class EventInfo {
	String eventTitle;
	String eventSubTile;
	String eventContent;
	String eventIcon;
	String eventImg;
	Bitmap eventIconBitMap;
	
	/**
	 * Arguments come in the order content, icon, image, subtitle, title, bitmap, not the field
	 * order; the first five are all Strings, so swapped arguments still compile.
	 */
	public EventInfo(String eventContent, String eventIcon, String eventImg,
			String eventSubTile, String eventTitle, Bitmap eventIconBitMap) {
		this.eventContent = eventContent;
		this.eventIcon = eventIcon;
		this.eventImg = eventImg;
		this.eventSubTile = eventSubTile;
		this.eventTitle = eventTitle;
		this.eventIconBitMap = eventIconBitMap;
	}
	public Bitmap getEventIconBitMap() {
		return eventIconBitMap;
	}
	public void setEventIconBitMap(Bitmap eventIconBitMap) {
		this.eventIconBitMap = eventIconBitMap;
	}
	public String getEventContent() {
		return eventContent;
	}
	public void setEventContent(String eventContent) {
		this.eventContent = eventContent;
	}
	public String getEventIcon() {
		return eventIcon;
	}
	public void setEventIcon(String eventIcon) {
		this.eventIcon = eventIcon;
	}
	public String getEventImg() {
		return eventImg;
	}
	public void setEventImg(String eventImg) {
		this.eventImg = eventImg;
	}
	public String getEventSubTile() {
		return eventSubTile;
	}
	public void setEventSubTile(String eventSubTile) {
		this.eventSubTile = eventSubTile;
	}
	public String getEventTitle() {
		return eventTitle;
	}
	public void setEventTitle(String eventTitle) {
		this.eventTitle = eventTitle;
	}
	
}
