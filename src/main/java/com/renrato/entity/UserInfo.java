/*
 * Holds a login user's id and password as plain strings, both null until set.
 */
package com.renrato.entity;

// 登录用户信息
public class UserInfo {
	private String userId;
	private String psw;

	public String getuserId() {
		return userId;
	}

	public void setuserId(String userId) {
		this.userId = userId;
	}

	public String getpsw() {
		return psw;
	}

	public void setpsw(String psw) {
		this.psw = psw;
	}
}
