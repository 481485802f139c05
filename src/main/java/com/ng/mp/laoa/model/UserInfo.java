/*
 * A mutable account record: six string fields that start empty, and an int login state that starts
 * at 0. Fields are read and written through plain getters and setters, and the full constructor
 * sets all seven at once.
 */
package com.ng.mp.laoa.model;

/**
 * 本地保存的账号（表 user_info）：lapassport 老农号，passport 手机号，login_state 登录状态
 */
public class UserInfo {

	private String lapassport = "";
	private String passport = "";
	private String password = "";
	private String name = "";
	private String head_url = "";
	private String uunique_tag = "";
	private int login_state;

	public UserInfo() {
	}

	/**
	 * Assigns the arguments one-to-one in declaration order. Six of them are Strings, so swapping
	 * two at a call site still compiles but stores the wrong values. A null argument replaces the
	 * empty default.
	 */
	public UserInfo(String lapassport, String passport, String password, String name, String head_url, String uunique_tag, int login_state) {
		this.lapassport = lapassport;
		this.passport = passport;
		this.password = password;
		this.name = name;
		this.head_url = head_url;
		this.uunique_tag = uunique_tag;
		this.login_state = login_state;
	}

	public String getLapassport() {
		return lapassport;
	}

	public void setLapassport(String lapassport) {
		this.lapassport = lapassport;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	public String getUunique_tag() {
		return uunique_tag;
	}

	public void setUunique_tag(String uunique_tag) {
		this.uunique_tag = uunique_tag;
	}

	public int getLogin_state() {
		return login_state;
	}

	public void setLogin_state(int login_state) {
		this.login_state = login_state;
	}
}
