/*
 * Outcomes of group create, delete and rename requests, consumed by groupState.
 */
package com.ng.mp.laoa.ui.fans;

/**
 * 用户操作状态
 */
public enum GroupState {
	CREATE_SUCCESS, CREATE_FAILURE, DELETE_SUCCESS, DELETE_FAILURE, UPDATE_SUCCESS, UPDATE_FAILURE;

}
