/*
 * Holds a user's notification switches: message push, follow-reply push, keyword no-push, unfollow
 * push and night do-not-disturb. Each switch is a plain int that starts at 0. The class doesn't
 * define which values mean on or off, so any int is stored as given.
 */
package com.ng.mp.laoa.model;

public class UserAppSetting {

	/**
	 * 消息推送
	 */
	private int umessagePush;
	/**
	 * 关注回复推送
	 */
	private int ufollowPush;
	/**
	 * 关键词不推送
	 */
	private int ukeywordNotPush;
	/**
	 * 取消关注推送
	 */
	private int ucancelFollowPush;
	/**
	 * 夜间免打扰
	 */
	private int unightNotNotify;

	public int getUmessagePush() {
		return umessagePush;
	}

	public void setUmessagePush(int umessagePush) {
		this.umessagePush = umessagePush;
	}

	public int getUfollowPush() {
		return ufollowPush;
	}

	public void setUfollowPush(int ufollowPush) {
		this.ufollowPush = ufollowPush;
	}

	public int getUkeywordNotPush() {
		return ukeywordNotPush;
	}

	public void setUkeywordNotPush(int ukeywordNotPush) {
		this.ukeywordNotPush = ukeywordNotPush;
	}

	public int getUcancelFollowPush() {
		return ucancelFollowPush;
	}

	public void setUcancelFollowPush(int ucancelFollowPush) {
		this.ucancelFollowPush = ucancelFollowPush;
	}

	public int getUnightNotNotify() {
		return unightNotNotify;
	}

	public void setUnightNotNotify(int unightNotNotify) {
		this.unightNotNotify = unightNotNotify;
	}

}
