/*
 * Carries the recognition result for the front of an ID card: text fields, head and trimmed image
 * paths, a crop map and timing, filled by ICCardUtil through package-private fields and two
 * setters.
 */
package com.pelrofen.icrecog.sdk;

import java.io.Serializable;
import java.util.Map;

public class FrontIDCardEntity implements Serializable {

	String idnumber;//身份证号码
	String name;//姓名
	String birthday;//出生年月
	String sex;//性别
	String address;//地址
	String nation;//民族
	String head;//头像图片路径
	String trimCard;//裁切后的正面照片

	/**
	 * Line type (0 ID number through 5 address) to the path of that line's cropped image.
	 */
	public Map itemCropPathMap;

	public String getAddress()
	{
		return this.address;
	}
	public String getBirthday()
	{
		return this.birthday;
	}
	public String getHead()
	{
		return this.head;
	}
	public String getIdnumber()
	{
		return this.idnumber;
	}

	public Map getItemCropPathMap()
	{
		return itemCropPathMap;
	}

	public String getName()
	{
		return this.name;
	}
	public String getNation()
	{
		return this.nation;
	}

	public String getSex()
	{
		return this.sex;
	}

	/**
	 * Milliseconds spent in the recognition call, stored as decimal text.
	 */
	private String regtimeString; //OCR识别时间
	public String getRegtimeString() {
		return regtimeString;
	}
	public String getTrimCard() {
		return trimCard;
	}
	public void setItemCropPathMap(Map itemCropPathMap) {//得到裁剪后的图片信息
		this.itemCropPathMap = itemCropPathMap;
	}

	public void setRegtimeString(String regtimeString) {
		this.regtimeString = regtimeString;
	}

}
