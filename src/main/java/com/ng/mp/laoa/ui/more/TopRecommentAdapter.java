/*
 * A FragmentStatePagerAdapter over a fragment list owned by the caller. getItem and getCount read
 * that list directly, so every page is a fragment the caller already built, and the base class
 * handles state saving and transactions. instantiateItem first takes off a fragment that is still
 * added to some other container.
 */
package com.ng.mp.laoa.ui.more;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * The recommendation carousel: one RecommentFragment page per top item, from the activity's list.
 */
public class TopRecommentAdapter extends FragmentStatePagerAdapter {
	private FragmentManager mFragmentManager;
	private List<RecommentFragment> mFragments;

	public TopRecommentAdapter(FragmentManager fm, List<RecommentFragment> fragments) {
		super(fm);
		mFragmentManager = fm;
		mFragments = fragments;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// RecommendAdapter builds a new pager and adapter over the same fragments on every getView
		// of its head row: a page still shown by an earlier pager is taken off it first.
		Fragment fragment = mFragments.get(position);
		if (fragment.isAdded() && (fragment.getView() == null || fragment.getView().getParent() != container)) {
			// The remove is executed at once so super.instantiateItem can add the fragment to this
			// container. Adding an already-added fragment would throw.
			mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
		}
		return super.instantiateItem(container, position);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
