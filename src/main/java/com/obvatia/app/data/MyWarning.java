/*
 * One entry in the reminder list: an id, a type flag choosing recheck or medication, the text to
 * show, the reminder object as a JSON string, and whether the reminder is switched on.
 */
package com.obvatia.app.data;

/**
 * 提醒列表项，包装复查提醒(Fuchatx)或服药提醒(Fuyaotx)。
 */
public class MyWarning {
	private String id;        // 提醒编号
	private int type;         // 0复查提醒,1服药提醒
	private String content;   // 显示内容
	/**
	 * Kept as text; this class does not parse it.
	 */
	private String jsonBody;  // 提醒对象的JSON
	private boolean opened;   // 是否开启

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getJsonBody() {
		return jsonBody;
	}
	public void setJsonBody(String jsonBody) {
		this.jsonBody = jsonBody;
	}
	public boolean isOpened() {
		return opened;
	}
	public void setOpened(boolean opened) {
		this.opened = opened;
	}
}
