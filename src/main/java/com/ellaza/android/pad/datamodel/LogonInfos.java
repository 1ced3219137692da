/*
 * Holds a user's logon data: state, user name, plain and encrypted password, uid, last logon time,
 * nickname and point and comment totals. Strings start as null and counts as 0, so callers must
 * handle null before using any string.
 */
package com.ellaza.android.pad.datamodel;

public class LogonInfos {
	private int state;
	private String userName = null;
	/**
	 * password and encryptPassword are independent; setting one never updates the other, so code
	 * needing both must set both.
	 */
	private String password = null;
	private String encryptPassword = null;
	private String uid = null;
	private String lastLogonTime = null;
	private int totalCent = 0;
	private int totalComment = 0;
	private String nickName = null;
	/**
	 * logonAddCent is kept apart from totalCent; nothing here adds it into the total.
	 */
	private int logonAddCent = 0;
	
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String username) {
		this.userName = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getEncryptPassword() {
		return encryptPassword;
	}
	public void setEncryptPassword(String encryptPassword) {
		this.encryptPassword = encryptPassword;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getLastLogonTime() {
		return lastLogonTime;
	}
	public void setLastLogonTime(String lastLogonTime) {
		this.lastLogonTime = lastLogonTime;
	}
	public int getTotalCent() {
		return totalCent;
	}
	public void setTotalCent(int totalCent) {
		this.totalCent = totalCent;
	}
	public int getTotalComment() {
		return totalComment;
	}
	public void setTotalComment(int totalComment) {
		this.totalComment = totalComment;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickname) {
		this.nickName = nickname;
	}
	public int getLogonAddCent() {
		return logonAddCent;
	}
	public void setLogonAddCent(int logonAddCent) {
		this.logonAddCent = logonAddCent;
	}
	
	
	
	
}
