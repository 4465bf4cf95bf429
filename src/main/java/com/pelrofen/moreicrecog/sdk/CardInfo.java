/*
 * A read-only view of a military ID recognition result, backed by the engine's JSON object. Each
 * getter reads one key.
 */
package com.pelrofen.moreicrecog.sdk;

import org.json.JSONObject;

/**
 * 军官证识别结果
 */
public class CardInfo {

	private final JSONObject fields;

	/**
	 * The JSON object is kept as given, so later changes to it show through the getters.
	 */
	CardInfo(JSONObject fields) {
		this.fields = fields;
	}

	/**
	 * optString gives an empty string for an absent key. Callers therefore cannot tell a missing
	 * field from an empty one.
	 */
	private String get(String key) {
		return fields.optString(key);
	}

	/** 军官证号 */
	public String getJgNumber() {
		return get("jgNumber");
	}

	public String getNameString() {
		return get("name");
	}

	public String getSexString() {
		return get("sex");
	}

	public String getBirthdayString() {
		return get("birthday");
	}

	public String getBirthPlaceString() {
		return get("birthPlace");
	}

	public String getArmyDepartmentString() {
		return get("armyDepartment");
	}

	public String getIssueAuthorityString() {
		return get("issueAuthority");
	}

	public String getIssueDateString() {
		return get("issueDate");
	}

	public String getIssuePlaceString() {
		return get("issuePlace");
	}

	public String getLevelString() {
		return get("level");
	}

	public String getValidatyString() {
		return get("validaty");
	}

	public String getPassportLine1() {
		return get("passportLine1");
	}

	public String getPassportLine2() {
		return get("passportLine2");
	}

	/** 民族 */
	public String getPeopleString() {
		return get("people");
	}

	/** 职务 */
	public String getPositionString() {
		return get("position");
	}
}
