/*
 * Plain holder for one class micro-lesson: title, lesson and user ids, author name, cover and file
 * resource ids, publish time, view type, duration, grade and subject. The setters store values
 * exactly as given, with no validation or conversion.
 */
package com.dalrilio.boutique.bean;

/**
 * 班级微课。
 */
public class ClassWeiKeBean {
	private String title;
	private int weike_id;
	private int userid;
	private String username;
	/**
	 * Resources are kept as the id strings given to the setters; no lookup or loading happens
	 * here.
	 */
	private String cover_resid;
	/**
	 * Time and duration are plain strings, stored unparsed.
	 */
	private String public_time;
	private int view_type;
	private String file_resid;
	private String duiation;
	private String grade;
	private String subject;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getWeike_id() {
		return weike_id;
	}

	public void setWeike_id(int weike_id) {
		this.weike_id = weike_id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCover_resid() {
		return cover_resid;
	}

	public void setCover_resid(String cover_resid) {
		this.cover_resid = cover_resid;
	}

	public String getPublic_time() {
		return public_time;
	}

	public void setPublic_time(String public_time) {
		this.public_time = public_time;
	}

	public void setView_type(int view_type) {
		this.view_type = view_type;
	}

	public void setFile_resid(String file_resid) {
		this.file_resid = file_resid;
	}

	public String getDuiation() {
		return duiation;
	}

	public void setDuiation(String duiation) {
		this.duiation = duiation;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
