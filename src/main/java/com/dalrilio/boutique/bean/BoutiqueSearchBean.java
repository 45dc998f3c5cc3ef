/*
 * Plain holder for one shop course list item: cover, title, name, learner and video counts, and
 * the course id. Values are set and read through paired getters and setters with no checks. The
 * int fields stay 0 until set, and the strings stay null.
 */
package com.dalrilio.boutique.bean;

/**
 * 精品课程（商城课程列表的一项）。
 */
public class BoutiqueSearchBean {
	private String face;
	private String title;
	private String name;
	private int learners;
	private int videonum;
	private int courseid;

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLearners() {
		return learners;
	}

	public void setLearners(int learners) {
		this.learners = learners;
	}

	public int getVideonum() {
		return videonum;
	}

	public void setVideonum(int videonum) {
		this.videonum = videonum;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}
}
