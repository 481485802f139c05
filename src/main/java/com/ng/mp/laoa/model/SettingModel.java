/*
 * An immutable menu entry holding a display name, an icon value and an Intent. All three are fixed
 * by the constructor and are only read afterwards.
 */
package com.ng.mp.laoa.model;

import android.content.Intent;

/**
 * 左侧菜单项：名称、图标及点击后启动的界面（可为 null）
 */
public class SettingModel {

	private String name;
	private int icon;
	private Intent intent;

	public SettingModel(String name, int icon, Intent intent) {
		this.name = name;
		this.icon = icon;
		this.intent = intent;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public Intent getIntent() {
		return intent;
	}

}
