/*
 * Holds one homework entry for a list screen as plain fields, each with a getter and a setter.
 * Nothing here validates a value or links fields to each other. Fields start at Java defaults: 0
 * for ids, status and counts, false for need_commit, and null for every string.
 */
package com.dalrilio.assignment.bean;

/** 作业列表的一条（schoolhomework/getStudentHomework 的 Data 项） */
public class AssignmentNewBean {
	private int id;
	private String title;
	private String subject;
	/** 截止时间 yyyy-MM-dd HH:mm */
	private String commit_time;
	/** 日期分组标题 */
	private String add_time;
	private String username;
	private String release_time;
	private int status;
	/**
	 * total_num and commit_num are separate counters; no code here ties one to the other.
	 */
	private int total_num;
	private int commit_num;
	private boolean need_commit;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCommit_time() {
		return commit_time;
	}

	public void setCommit_time(String commit_time) {
		this.commit_time = commit_time;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRelease_time() {
		return release_time;
	}

	public void setRelease_time(String release_time) {
		this.release_time = release_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTotal_num() {
		return total_num;
	}

	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}

	public int getCommit_num() {
		return commit_num;
	}

	public void setCommit_num(int commit_num) {
		this.commit_num = commit_num;
	}

	public boolean getNeed_commit() {
		return need_commit;
	}

	public void setNeed_commit(boolean need_commit) {
		this.need_commit = need_commit;
	}
}
