/*
 * Immutable record of a stored login: the numeric uid, the account id string and its password as
 * held in memory.
 */
package com.renlelin.bean;

/**
 * 本地保存的登录账号。
 */
public class UserBean {
	private int uid;
	private String userid;
	private String pass;

	public UserBean(int uid, String userid, String pass) {
		this.uid = uid;
		this.userid = userid;
		this.pass = pass;
	}

	public int getUid() {
		return uid;
	}

	public String getUserid() {
		return userid;
	}

	public String getPass() {
		return pass;
	}
}
