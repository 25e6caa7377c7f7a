/*
 * Holds the data for one banner page; ImageCycleView loads url through its listener and passes the
 * whole object back on click.
 */
package com.mimefen.yumibangbang.view;

/**
 * 轮播图的一页：编号、图片地址、说明
 */
public class ADInfo {

	private String id;
	private String url;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
