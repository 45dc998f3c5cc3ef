/*
 * attachment_resid stays null until it is set. setUrl can replace the "" default with any value,
 * including null.
 */
package com.dalrilio.official.bean;

/** 附件图片：本地文件路径（attachment_resid）或服务器地址（url） */
public class NotificationBean {
	private String attachment_resid;
	/** 调用方用 getUrl() == "" 判断本地图片，默认值须是字面量 "" */
	private String url = "";

	public String getAttachment_resid() {
		return attachment_resid;
	}

	public void setAttachment_resid(String attachment_resid) {
		this.attachment_resid = attachment_resid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
