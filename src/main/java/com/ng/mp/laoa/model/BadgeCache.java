/*
 * Plain holder pairing a fakeid with a last MPMessage and a separate lastMessageId; nothing ties
 * the id to the message, so callers set each one.
 */
package com.ng.mp.laoa.model;

public class BadgeCache {
	private String fakeid;
	private MPMessage lastMessage;

	private int lastMessageId;
	
	public MPMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(MPMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getFakeid() {
		return fakeid;
	}

	public void setFakeid(String fakeid) {
		this.fakeid = fakeid;
	}

	public int getLastMessageId() {
		return lastMessageId;
	}

	public void setLastMessageId(int lastMessageId) {
		this.lastMessageId = lastMessageId;
	}
}
