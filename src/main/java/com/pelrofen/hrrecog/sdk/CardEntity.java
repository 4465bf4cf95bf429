/*
 * Holds a household-register recognition result as plain string fields. Every field starts as
 * null, and only name has both a getter and a setter.
 */
package com.pelrofen.hrrecog.sdk;

/**
 * 户口本识别结果
 */
public class CardEntity {

	private String name;
	private String sex;
	private String nation;
	private String nativelace;
	private String birthday;
	private String idnumber;
	private String email;
	private String mobile;
	private String qq;
	private String telephone;
	private String wechat;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public String getNation() {
		return nation;
	}

	/** 籍贯 */
	public String getNativelace() {
		return nativelace;
	}

	/** 出生日期，如 1990年1月1日 */
	public String getBirthday() {
		return birthday;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}
}
