/*
 * Read-only knowledge base article holding id, title, author and upload date string; KbAdapter
 * shows the title and the formatted date.
 */
package com.obvatia.app.data;

/**
 * 知识库文章。
 */
public class Knowledge {
	private String wenzhangid;    // 文章编号
	private String biaoti;        // 标题
	private String zuozhe;        // 作者
	private String shangchuansj;  // 上传时间 yyyyMMdd

	public String getWenzhangid() {
		return wenzhangid;
	}
	public String getBiaoti() {
		return biaoti;
	}
	public String getZuozhe() {
		return zuozhe;
	}
	public String getShangchuansj() {
		return shangchuansj;
	}
}
