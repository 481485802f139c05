/*
 * A PagerAdapter over a fragment list owned by the caller, driven through ViewPager's usual cycle.
 * instantiateItem and destroyItem queue adds and removes on one shared transaction, setPrimaryItem
 * marks the shown page visible, and finishUpdate commits the batch. The saved-state map ties each
 * off-screen page to its state until that page is instantiated again.
 */
package com.ng.mp.laoa.ui.more;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor's pages, kept in the activity's list. Like FragmentStatePagerAdapter, a page that
 * leaves the pager is removed and its state saved (the page writes its edits into its arguments
 * then). The state is kept per page rather than per position, because pages are deleted from the
 * middle of the list; a deleted page gets POSITION_NONE and is dropped.
 */
public class ArticleManagerPagerAdapter extends PagerAdapter {
	private FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction = null;
	private Fragment mCurrentPrimaryItem = null;
	private List<ArticleManagerFragment> mFragments;
	private Map<Fragment, Fragment.SavedState> mSavedState = new HashMap<Fragment, Fragment.SavedState>();

	public ArticleManagerPagerAdapter(FragmentManager fm, List<ArticleManagerFragment> fragments) {
		mFragmentManager = fm;
		mFragments = fragments;
	}

	/**
	 * Only swaps the list reference; the pager sees the change after notifyDataSetChanged.
	 */
	public void setmFragments(List<ArticleManagerFragment> fragments) {
		mFragments = fragments;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// indexOf compares with equals. A page that moved in the list reports its new index, and a
		// removed one reports POSITION_NONE so the pager destroys it.
		int position = mFragments.indexOf(object);
		return position < 0 ? POSITION_NONE : position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = mFragments.get(position);
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		// Removing the state means each saved state is used once. setInitialSavedState has to
		// happen before the fragment is added.
		Fragment.SavedState state = mSavedState.remove(fragment);
		if (state != null) {
			fragment.setInitialSavedState(state);
		}
		// Every new page starts hidden; only setPrimaryItem turns its menu and visibility hint on.
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		// Only pages still in the list get their state stored. A deleted page's state is not kept,
		// so the map does not hold on to it.
		if (mFragments.contains(fragment)) {
			mSavedState.put(fragment, mFragmentManager.saveFragmentInstanceState(fragment));
		}
		mCurTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// commitAllowingStateLoss avoids an exception if this runs after the activity saved
			// its state. executePendingTransactions runs the batch at once, so the pages' views
			// exist before isViewFromObject is asked.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page is matched by its fragment's current view, which is null until the transaction
		// has run.
		return ((Fragment) object).getView() == view;
	}
}
