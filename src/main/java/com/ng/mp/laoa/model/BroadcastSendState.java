/*
 * Broadcast delivery counts: total recipients and successful ones.
 */
package com.ng.mp.laoa.model;

/**
 * 群发的发送统计：total 发送人数，succ 成功人数
 */
public class BroadcastSendState {

	/**
	 * Both counts default to 0 until set.
	 */
	private int total;
	private int succ;

	public BroadcastSendState() {
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getSucc() {
		return succ;
	}

	public void setSucc(int succ) {
		this.succ = succ;
	}
}
