/*
 * Carries the recognition result for the back of an ID card; ICCardUtil sets its package-private
 * fields directly and fills the crop map and timing through the setters.
 */
package com.pelrofen.icrecog.sdk;

import java.io.Serializable;
import java.util.Map;

public class BackIDCardEntity implements Serializable {


	String issueAuthority;//签发机关
	String validity;//有效期限

	String trimCard;//裁切后的背面照片

	/**
	 * Maps each line type (7 validity, 15 issuing authority, or any other type found) to the path
	 * of its cropped image.
	 */
	public Map itemBackCropPathMap;

	public String getIssueauthority()
	{
		return this.issueAuthority;
	}
	public Map getItemBackCropPathMap()
	{
		return itemBackCropPathMap;
	}


	private String regtimeString; //OCR识别时间
	public String getRegtimeString() {
		return regtimeString;
	}
	public String getTrimCard() {
		return trimCard;
	}
	public String getValidity() {
		return validity;
	}
	public void setItemBackCropPathMap(Map itemCropPathMap) {//得到裁剪后的图片信息
		this.itemBackCropPathMap = itemCropPathMap;
	}
	public void setRegtimeString(String regtimeString) {
		this.regtimeString = regtimeString;
	}

}
