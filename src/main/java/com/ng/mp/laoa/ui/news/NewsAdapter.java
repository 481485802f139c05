/*
 * Supplies one NewsItemFragment page per news category to a fragment pager and titles each page
 * with the category name. A null category list is replaced by an empty one, so the pager then
 * shows no pages.
 */
package com.ng.mp.laoa.ui.news;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ng.mp.laoa.model.AppnewsCategory;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends FragmentPagerAdapter {
    
    private List<AppnewsCategory> appnewsCategories = null;

    public NewsAdapter(FragmentManager fm, List<AppnewsCategory> appnewsCategories) {
        super(fm);
        this.appnewsCategories = appnewsCategories;
        
        if (this.appnewsCategories == null) {
            this.appnewsCategories = new ArrayList<AppnewsCategory>();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position; the
        // category travels in the new fragment's arguments.
        return NewsItemFragment.newInstance(appnewsCategories.get(position));
    }

    @Override
    public int getCount() {
        return appnewsCategories.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return appnewsCategories.get(position).getName();
    }
    
    @Override
    public int getItemPosition(Object object) {
        // POSITION_UNCHANGED makes the pager keep the existing page fragments in place on
        // notifyDataSetChanged instead of recreating them.
        return POSITION_UNCHANGED;
    }
    

}
