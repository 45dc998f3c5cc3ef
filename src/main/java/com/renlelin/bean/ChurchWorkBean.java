/*
 * Holds one received assignment or test entry. The String fields start as empty strings, so their
 * getters return null only after a setter has been given null.
 */
package com.renlelin.bean;

/**
 * 收到的作业/检测列表中的一项。
 */
public class ChurchWorkBean {
	/**
	 * Field names are capitalised and differ from the accessor names; anything that maps data by
	 * field name must use these exact spellings.
	 */
	private int Id;
	private String Titile = "";
	private String DateTime = "";
	private String SendTo = "";
	private String Subject_name = "";
	/** 1 未做，其余为已完成。 */
	private int Status;
	/**
	 * Count of finished students, paired with All_studentnum as the total.
	 */
	private int Finish_studentnum;
	private int All_studentnum;
	private int tiku;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getTitile() {
		return Titile;
	}

	public void setTitile(String titile) {
		Titile = titile;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}

	public String getSendTo() {
		return SendTo;
	}

	public void setSendTo(String sendTo) {
		SendTo = sendTo;
	}

	public String getSubject_name() {
		return Subject_name;
	}

	public void setSubject_name(String subject_name) {
		Subject_name = subject_name;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getFinish_studentnum() {
		return Finish_studentnum;
	}

	public void setFinish_studentnum(int finish_studentnum) {
		Finish_studentnum = finish_studentnum;
	}

	public int getAll_studentnum() {
		return All_studentnum;
	}

	public void setAll_studentnum(int all_studentnum) {
		All_studentnum = all_studentnum;
	}

	public int getTiku() {
		return tiku;
	}
}
