/*
 * Data-binding model for one selectable subject or class option. Each setter stores its value and
 * calls notifyPropertyChanged with the matching BR field, so bound views refresh. The check flag
 * is copied onto btn whenever btn is set, and setSelectTrue, setSelectFalse and setSelectState all
 * go through setCheck, which keeps the two in step.
 */
package com.renlelin.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.view.View;

import com.renlelin.Interface.classTaskInterface;
import com.syderen.BR;

/**
 * 布置课堂作业时的一个选项（科目或班级），绑定到 classroom_task_item_three。
 * btn 是列表项里的按钮，由适配器在点击时填入；选中状态同时记在 check 和 btn 上。
 */
public class TastModel extends BaseObservable {
	/**
	 * Public and possibly null. setCheck skips the button when it is missing, and a selection made
	 * before btn is assigned is not pushed to it later.
	 */
	public View btn;
	private classTaskInterface clsInterface;
	private String text = "";
	private int schoolId;
	private int classId;
	private int grade;
	private int class_no;
	private String subjectid = "";
	private boolean check;

	@Bindable
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		notifyPropertyChanged(BR.text);
	}

	@Bindable
	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
		notifyPropertyChanged(BR.schoolId);
	}

	@Bindable
	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
		notifyPropertyChanged(BR.classId);
	}

	@Bindable
	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
		notifyPropertyChanged(BR.grade);
	}

	@Bindable
	public int getClass_no() {
		return class_no;
	}

	public void setClass_no(int class_no) {
		this.class_no = class_no;
		notifyPropertyChanged(BR.class_no);
	}

	@Bindable
	public String getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(String subjectid) {
		this.subjectid = subjectid;
		notifyPropertyChanged(BR.subjectid);
	}

	@Bindable
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
		if (btn != null) {
			btn.setSelected(check);
		}
		notifyPropertyChanged(BR.check);
	}

	public void setSelectTrue() {
		setCheck(true);
	}

	public void setSelectFalse() {
		setCheck(false);
	}

	/** 切换选中状态 */
	public void setSelectState() {
		// Toggles from the stored flag, not from the button's selected state.
		setCheck(!check);
	}

	public classTaskInterface getClsInterface() {
		return clsInterface;
	}

	public void setClsInterface(classTaskInterface clsInterface) {
		this.clsInterface = clsInterface;
	}
}
