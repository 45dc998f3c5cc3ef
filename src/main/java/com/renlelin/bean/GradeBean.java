/*
 * Immutable pair of grade number and display name, built by CommonUtil.getGradeName.
 */
package com.renlelin.bean;

/**
 * 年级：编号（school_grade 的 "编号,名称"）和名称。
 */
public class GradeBean {
	private int id;
	private String name;

	public GradeBean(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
