/*
 * Holds update-check data as plain strings, namely version, download_url, pubTime, patch_memo,
 * flag and coerceupdate, each with a getter and setter. It implements Serializable with a fixed
 * serialVersionUID, so serialized instances stay compatible while the field set is unchanged.
 */
package com.velsaza.nydzy_m.util;

import java.io.Serializable;

public class Version implements Serializable {

	private static final long serialVersionUID = 1L;
	private String version;
	private String download_url;
	private String pubTime;
	private String patch_memo;
	private String flag;
	private String coerceupdate;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getPatch_memo() {
		return patch_memo;
	}

	public void setPatch_memo(String patch_memo) {
		this.patch_memo = patch_memo;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getCoerceupdate() {
		return coerceupdate;
	}

	public void setCoerceupdate(String coerceupdate) {
		this.coerceupdate = coerceupdate;
	}

}
