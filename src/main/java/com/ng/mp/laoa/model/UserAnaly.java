/*
 * Holds one row of follower statistics, a time label with cumulative, cancelled, net and new user
 * counts. No relation between the counts is computed or checked here; each count is stored as
 * given.
 */
package com.ng.mp.laoa.model;

import java.io.Serializable;

public class UserAnaly implements Serializable {

	/**
	 * This value is fixed so that serialized rows stay readable while the field layout remains
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String time;
	private int cumulateUser;
	private int cancelUser;
	private int netUser;
	private int newUser;

	public int getCumulateUser() {
		return cumulateUser;
	}

	public void setCumulateUser(int cumulateUser) {
		this.cumulateUser = cumulateUser;
	}

	public int getCancelUser() {
		return cancelUser;
	}

	public void setCancelUser(int cancelUser) {
		this.cancelUser = cancelUser;
	}

	public int getNetUser() {
		return netUser;
	}

	public void setNetUser(int netUser) {
		this.netUser = netUser;
	}

	public int getNewUser() {
		return newUser;
	}

	public void setNewUser(int newUser) {
		this.newUser = newUser;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
