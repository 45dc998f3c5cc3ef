/*
 * Holds one recorded lesson video: its id, display names, duration, view count, creator, and the
 * cover and file addresses.
 */
package com.renlelin.bean;

/**
 * 课堂实录（录播视频）。
 */
public class CourseVideoBean {
	/**
	 * The course id is a long, so it can go beyond the int range of the other numeric fields.
	 */
	private long courseId;
	private String title;
	private int grade;
	private String gradeName;
	private int subjectid;
	private String subjectName;
	/** 时长，秒 */
	private int duration;
	private int view_count;
	private String creator_name;
	/**
	 * Cover image address, as opposed to file_res_url, which points at the video itself.
	 */
	private String logo_res_url;
	private String file_res_url;

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * In seconds; for example, 125 would read as 2 min 5 s once a caller formats it.
	 */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getView_count() {
		return view_count;
	}

	public void setView_count(int view_count) {
		this.view_count = view_count;
	}

	public String getCreator_name() {
		return creator_name;
	}

	public void setCreator_name(String creator_name) {
		this.creator_name = creator_name;
	}

	public String getLogo_res_url() {
		return logo_res_url;
	}

	public void setLogo_res_url(String logo_res_url) {
		this.logo_res_url = logo_res_url;
	}

	public String getFile_res_url() {
		return file_res_url;
	}

	public void setFile_res_url(String file_res_url) {
		this.file_res_url = file_res_url;
	}
}
