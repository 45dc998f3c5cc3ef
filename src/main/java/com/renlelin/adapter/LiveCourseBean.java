/*
 * Holds one live course as DirectSeedingAdapter displays it. Every field is a String, including
 * status, which the adapter parses into a label index.
 */
package com.renlelin.adapter;

/**
 * 直播课（直播课堂列表的一项）。
 */
public class LiveCourseBean {
	private String id;
	private String title;
	private String grade;
	private String subjectid;
	/**
	 * Displayed in the row's name field.
	 */
	private String username;
	/**
	 * Shown verbatim in the row, so any formatting must already be in the string.
	 */
	private String begintime;
	/**
	 * Cover image address that the adapter hands to Glide.
	 */
	private String logo_img;
	/** 1 尚未开始，2 正在直播，3 直播历史 */
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(String subjectid) {
		this.subjectid = subjectid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getLogo_img() {
		return logo_img;
	}

	public void setLogo_img(String logo_img) {
		this.logo_img = logo_img;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
