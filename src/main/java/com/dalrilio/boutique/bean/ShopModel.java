/*
 * Holds one course as a shared record. It carries shop fields, such as the order total and the
 * list of ordered videos, alongside the title, description, author, play count, classes and view
 * time used by detail screens. MyOrderActivity fills money and orderModelList and passes the
 * object on through a static field. money, classidList and orderModelList start as "0", an empty
 * array and an empty list, so readers don't meet null there unless a setter stores it. The other
 * fields start null or 0.
 */
package com.dalrilio.boutique.bean;

import java.util.ArrayList;

/**
 * 课程：商城课程（价格、订单里的视频），也用于微课、实录的详情。
 */
public class ShopModel {
	/** 已购买或已记录，可以观看 */
	public boolean can_view;
	private String title;
	/** 简介 */
	private String message;
	private String userName;
	/** 播放次数 */
	private int cnum;
	/** 详情里存年级 */
	private String courseFace;
	/** 详情里存科目 */
	private String mood;
	private String view_time;
	/**
	 * Starts as an empty array so callers can read its length without a null check.
	 */
	private long[] classidList = new long[0];
	/** 订单合计（元） */
	private String money = "0";
	private ArrayList<VideoModelBean> orderModelList = new ArrayList<VideoModelBean>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getCnum() {
		return cnum;
	}

	public void setCnum(int cnum) {
		this.cnum = cnum;
	}

	public String getCourseFace() {
		return courseFace;
	}

	public void setCourseFace(String courseFace) {
		this.courseFace = courseFace;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getView_time() {
		return view_time;
	}

	public void setView_time(String view_time) {
		this.view_time = view_time;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to its elements show in this model.
	 */
	public long[] getClassidList() {
		return classidList;
	}

	public void setClassidList(long[] classidList) {
		this.classidList = classidList;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * Returns the stored list itself; adding to it changes this model's order.
	 */
	public ArrayList<VideoModelBean> getOrderModelList() {
		return orderModelList;
	}

	public void setOrderModelList(ArrayList<VideoModelBean> orderModelList) {
		this.orderModelList = orderModelList;
	}
}
