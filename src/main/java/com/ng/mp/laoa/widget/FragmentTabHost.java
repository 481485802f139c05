/*
 * A TabHost in which each tab shows a Fragment in a container instead of a view. Call setup with
 * the FragmentManager and container id before addTab. Tab changes then go through onTabChanged
 * into doTabChanged, which builds one transaction that detaches the previous fragment and attaches
 * or creates the new one. mAttached holds back all fragment work until the view is attached to a
 * window, and onAttachedToWindow then reconciles the fragments the FragmentManager restored.
 */
package com.ng.mp.laoa.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 每个标签对应一个Fragment,放在setup时给出的容器中。切换标签时旧的Fragment被detach
 * (保留实例与状态),新的被attach或首次创建。
 * 布局中需要 @android:id/tabs 的TabWidget 和 @android:id/tabcontent 的FrameLayout。
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private TabHost.OnTabChangeListener mOnTabChangeListener;
	private TabInfo mLastTab;
	private boolean mAttached;

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		/**
		 * Null until the tab is first shown or a restored fragment with the same tag is found.
		 */
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * 标签页本身的内容为空View,真正的内容是Fragment
	 */
	private static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			// A zero-size placeholder, because the Fragment in the container is what is actually
			// shown.
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public FragmentTabHost(Context context) {
		super(context, null);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		// Registers this class with TabHost itself; the overridden setter below only stores the
		// caller's listener, which onTabChanged passes the event on to.
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(mContext));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clss, args);
		// Before attachment this lookup is skipped; onAttachedToWindow does the same lookup for
		// every tab.
		if (mAttached) {
			// 界面重建时FragmentManager可能已恢复了这个Fragment,先把它detach
			info.fragment = mFragmentManager.findFragmentByTag(tag);
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}
		}
		mTabs.add(info);
		// TabHost selects the first tab added and fires onTabChanged, so info must already be in
		// mTabs when this runs.
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String currentTab = getCurrentTabTag();
		FragmentTransaction ft = null;
		for (TabInfo tab : mTabs) {
			// Detaches the restored fragments of the other tabs in one transaction, so only the
			// current tab's content is shown.
			tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
			if (tab.fragment != null && !tab.fragment.isDetached()) {
				if (tab.tag.equals(currentTab)) {
					mLastTab = tab;
				} else {
					if (ft == null)
						ft = mFragmentManager.beginTransaction();
					ft.detach(tab.fragment);
				}
			}
		}
		mAttached = true;
		if (currentTab != null)
			ft = doTabChanged(currentTab, ft);
		if (ft != null) {
			ft.commit();
			// Runs the transaction at once, so the fragments exist before the first layout.
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Before attachment the switch waits; onAttachedToWindow applies the current tab later.
		if (mAttached) {
			FragmentTransaction ft = doTabChanged(tabId, null);
			if (ft != null)
				ft.commit();
		}
		if (mOnTabChangeListener != null)
			mOnTabChangeListener.onTabChanged(tabId);
	}

	private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
		TabInfo newTab = null;
		for (TabInfo tab : mTabs) {
			if (tab.tag.equals(tabId))
				newTab = tab;
		}
		// A tag that was not added through this class's addTab has no TabInfo and is rejected.
		if (newTab == null)
			throw new IllegalStateException("No tab known for tag " + tabId);
		// Reselecting the current tab builds no transaction and returns ft unchanged, which may be
		// null.
		if (mLastTab != newTab) {
			if (ft == null)
				ft = mFragmentManager.beginTransaction();
			if (mLastTab != null && mLastTab.fragment != null)
				ft.detach(mLastTab.fragment);
			if (newTab.fragment == null) {
				// Created once per tab from its class and args; later visits reattach the same
				// instance, which keeps its state.
				newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
				ft.add(mContainerId, newTab.fragment, newTab.tag);
			} else {
				ft.attach(newTab.fragment);
			}
			mLastTab = newTab;
		}
		return ft;
	}
}
