/*
 * Plain holder: fld_userid reads 0, and fld_name and fld_face read null, until they are set.
 */
package com.dalrilio.school.bean;

/** 通知接收人（或发作业时的班级：fld_userid 为班级 id） */
public class NoticeUserBean {
	private int fld_userid;
	private String fld_name;
	private String fld_face;

	public int getFld_userid() {
		return fld_userid;
	}

	public void setFld_userid(int fld_userid) {
		this.fld_userid = fld_userid;
	}

	public String getFld_name() {
		return fld_name;
	}

	public void setFld_name(String fld_name) {
		this.fld_name = fld_name;
	}

	public String getFld_face() {
		return fld_face;
	}

	public void setFld_face(String fld_face) {
		this.fld_face = fld_face;
	}
}
