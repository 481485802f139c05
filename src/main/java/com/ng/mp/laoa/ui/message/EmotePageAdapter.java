/*
 * Splits MPApplication.mEmoticons into five grid pages of 20. Page n takes indices 20n to 20n+19
 * plus a trailing "delete" entry, so page 2 gets 40 to 59. The five pages together cover indices 0
 * to 99.
 */
package com.ng.mp.laoa.ui.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ng.mp.laoa.MPApplication;

import java.util.ArrayList;

public class EmotePageAdapter extends FragmentPagerAdapter{

	public EmotePageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		ArrayList<CharSequence> sequences = new ArrayList<CharSequence>();
		int start = position * 20;
		for (int i = start; i < start + 20; i++) {
			sequences.add(MPApplication.mEmoticons.get(i));
		}
		sequences.add("delete");
		return EmoteFragment.newInstance(sequences);
	}

	@Override
	public int getCount() {
		return 5;
	}

}
