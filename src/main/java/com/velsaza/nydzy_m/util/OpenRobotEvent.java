/*
 * Carries a robot URL and a callback id as one value; both fields are public and also reachable
 * through getters and setters.
 */
package com.velsaza.nydzy_m.util;

public class OpenRobotEvent {
	public String robotURL,callbackId;
	
	public OpenRobotEvent(String robotURL, String callbackId){
		this.robotURL = robotURL;
		this.callbackId = callbackId;
	}
	public String getRobotURL() {
		return robotURL;
	}

	public void setRobotURL(String robotURL) {
		this.robotURL = robotURL;
	}
	public void setCallbackId(String callbackId) {
		this.callbackId = callbackId;
	}
	
	public String getCallbackId() {
		return callbackId;
	}
}
