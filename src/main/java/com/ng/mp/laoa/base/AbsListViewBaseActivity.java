/*
 * Base for screens with a single pull-to-refresh list; it adds only the shared listView field.
 */
package com.ng.mp.laoa.base;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 带下拉刷新列表的界面基类，listView 由子类在 findView() 中赋值
 */
public abstract class AbsListViewBaseActivity extends BaseActivity {
	protected PullToRefreshListView listView;

}
