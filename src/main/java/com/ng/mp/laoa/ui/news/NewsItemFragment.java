/*
 * Shows the news items of one category in a pull-to-refresh list, with a banner of top items as
 * its first row, and opens a tapped item in a web screen. onCreate takes the category from the
 * arguments and tries to restore both item lists from MPApplication.mGLobalObject under keys built
 * from the category id. It skips the first network load only when both lists are found. Pulling
 * down reloads page 0 and replaces the items; pulling up requests the next page and appends it.
 * onPause stores the lists back under the same keys, so a recreated view of this category shows
 * them again.
 */
package com.ng.mp.laoa.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ng.mp.laoa.MPApplication;
import com.ng.mp.laoa.R;
import com.ng.mp.laoa.base.BaseFragment;
import com.ng.mp.laoa.model.AppnewsCategory;
import com.ng.mp.laoa.model.AppnewsCategoryItem;
import com.ng.mp.laoa.net.HttpJsonDataHandler;
import com.ng.mp.laoa.net.api.APIMore;
import com.ng.mp.laoa.ui.common.WebActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItemFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
            AdapterView.OnItemClickListener{
    
    /**
     * Arguments key under which newInstance stores the category parcelable and onCreate reads it
     * back.
     */
    public static final String KEY_APPNEWSCATEGORY = "AppnewsCategory";
    private static final int PAGE_SIZE = 15;

    public static NewsItemFragment newInstance(AppnewsCategory appnewsCategory) {
        NewsItemFragment fragment = new NewsItemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_APPNEWSCATEGORY, appnewsCategory);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    private PullToRefreshListView mListView;
    /**
     * Index of the last page requested: reset to 0 on pull down, raised on pull up, and lowered
     * again when a page comes back empty or fails.
     */
    private int pageIndex = 0;
    private AppnewsCategory category = null;
    private List<AppnewsCategoryItem> appnewsCategoryItems = new ArrayList<AppnewsCategoryItem>();
    private List<AppnewsCategoryItem> topAppnewsCategoryItems = new ArrayList<AppnewsCategoryItem>();
    private AppnewsItemAdapter mAdapter = null;
    /**
     * True when both lists came from the global map; onCreateView then shows them without loading.
     */
    private boolean isCache = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments().getParcelable(KEY_APPNEWSCATEGORY);
        
        // Each cache key is the list name followed by the category id, e.g. id 7 gives
        // appnewsCategoryItems7; the unchecked cast relies on onPause having stored a List under
        // that key.
        appnewsCategoryItems = (List<AppnewsCategoryItem>)MPApplication.mGLobalObject.get(
                "appnewsCategoryItems" + category.getId());
        topAppnewsCategoryItems = (List<AppnewsCategoryItem>)MPApplication.mGLobalObject.get(
                "topAppnewsCategoryItems" + category.getId());
        
        // A missing list under either key counts as no cache, so the first load refills both.
        if (appnewsCategoryItems == null) {
            appnewsCategoryItems = new ArrayList<AppnewsCategoryItem>();
            isCache = false;
        }
        if (topAppnewsCategoryItems == null) {
            topAppnewsCategoryItems = new ArrayList<AppnewsCategoryItem>();
            isCache = false;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_item, container, false);
        
        findView(rootView);
        
        // The adapter wraps these same two list objects, so the in-place clear and addAll in
        // recvData reach it without any setter.
        mAdapter = new AppnewsItemAdapter(getActivity(), appnewsCategoryItems, topAppnewsCategoryItems, getChildFragmentManager());
        mListView.setAdapter(mAdapter);
        mListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.getRefreshableView().addFooterView(inflater.inflate(R.layout.include_line, null));
        
        // BOTH turns on pulling down (onPullDownToRefresh) and pulling up (onPullUpToRefresh).
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        
        mListView.setOnItemClickListener(this);
        
        if (!isCache) {
            loadNewsItem(0);
        }
        
        return rootView;
    }
    
    @Override
    protected void findView(View rootView) {
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.list_news_item);
    }
    
    // type 0 reloads from the first page, type 1 appends the next page
    private void loadNewsItem(final int type) {
        // pageIndex is read when the request is built, after the pull handlers have already set
        // it.
        APIMore.getAppnewsItemCategory(category.getId(), pageIndex, PAGE_SIZE, type, new HttpJsonDataHandler(getActivity()) {
            
            @SuppressWarnings("unchecked")
            @Override
            public void recvData(JSONObject jsonObject, Object backCode)
                    throws JSONException, JsonParseException, JsonMappingException,
                    IOException {
                super.recvData(jsonObject, backCode);
                // Reads the load type back from backCode as an Integer; within this method it
                // shadows the captured parameter.
                int type = (Integer) backCode;
                
                List<AppnewsCategoryItem> netAppnewsCategoryItems = mapper.readValue(
                        jsonObject.getJSONArray("list_appnews_item").toString(), 
                        mapper.getTypeFactory().constructParametricType(List.class, AppnewsCategoryItem.class));
               
                // Top items are replaced on every response, reload or append. Clear and addAll
                // keep the list object that the adapter and the cache hold. If the top array is
                // missing or malformed, the exception leaves the banner list empty.
                topAppnewsCategoryItems.clear();
                
                List<AppnewsCategoryItem> netTopAppnewsCategoryItems = mapper.readValue(
                        jsonObject.getJSONArray("top_list_appnews_item").toString(), 
                        mapper.getTypeFactory().constructParametricType(List.class, AppnewsCategoryItem.class));
                
                topAppnewsCategoryItems.addAll(netTopAppnewsCategoryItems);
                
                // On a reload the old items are dropped. On an append, an empty page undoes the
                // pageIndex step so the next pull asks for the same page again: pageIndex 3 with
                // zero items back drops to 2.
                if (type == 0) {
                    appnewsCategoryItems.clear();
                } else if (netAppnewsCategoryItems.size() == 0) {
                    pageIndex --;
                }
                appnewsCategoryItems.addAll(netAppnewsCategoryItems);
                
                mAdapter.notifyDataSetChanged();
                
            }
            
            @Override
            public void onFailure(String content, Throwable error) {
                // the page was not loaded: the next pull-up asks for it again
                if (type == 1) {
                    pageIndex --;
                }
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                mListView.onRefreshComplete();
            }
            
        });
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        // Tapping the refresh header does nothing; position 1, the banner row, becomes -1 below
        // and is ignored as well.
        if (position == 0) {
            return;
        }
                
        // skip the refresh header and the top news row
        position = position - 2;
    
        
        // Screens out the banner row and the footer line: with 15 items, positions 2 to 16 map to
        // 0 to 14, and the footer at 17 maps to 15, which is out of range.
        if (position < 0 || !(appnewsCategoryItems.size() > position)) {
            return;
        }
        
        AppnewsCategoryItem recommend = appnewsCategoryItems.get(position);
        if (recommend == null) {
            return;
        }
        
        // Reports the view to the server through a plain handler whose result is not used here,
        // then opens the link without waiting for that reply.
        APIMore.updateViewCount(recommend.getId(), new HttpJsonDataHandler(getActivity()));
        
        // Uses the same extras as the banner pages in TopAppnewsItemAdapter, so both paths open an
        // article the same way.
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("key_url", recommend.getLinkUrl());
        intent.putExtra("key_title", recommend.getTitle());
        intent.putExtra("has_share", true);
        intent.putExtra("key_head_url", recommend.getImageUrl());
        startActivity(intent);
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Stores the live list objects themselves, so any later change to them in this fragment
        // also shows in the cached entries.
        MPApplication.mGLobalObject.put("appnewsCategoryItems" + category.getId(), appnewsCategoryItems);
        MPApplication.mGLobalObject.put("topAppnewsCategoryItems" + category.getId(), topAppnewsCategoryItems);
        // a view made again (tab switched back) shows the kept lists instead of reloading with a stale pageIndex
        isCache = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A reload starts again at page 0; type 0 tells recvData to replace the items rather than
        // append them.
        pageIndex = 0;
        loadNewsItem(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advanced before the request; rolled back if the page comes back empty or fails to load.
        pageIndex ++ ;
        loadNewsItem(1);
    }
    

}
