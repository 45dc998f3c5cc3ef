/*
 * Immutable subject entry. CommonUtil.subjectsOf matches a grade against whole items of the comma
 * list in grade, so "1" does not match "11".
 */
package com.renlelin.bean;

/**
 * 学科：编号、名称和开设的年级编号（逗号分隔，如 "7,8,9"）。
 */
public class SchoolSubject {
	private int id;
	private String name;
	private String grade;

	public SchoolSubject(int id, String name, String grade) {
		this.id = id;
		this.name = name;
		this.grade = grade;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGrade() {
		return grade;
	}
}
