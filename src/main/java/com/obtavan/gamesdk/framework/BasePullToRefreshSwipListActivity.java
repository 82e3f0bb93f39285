/*
 * Pull-to-refresh screen whose list is a QTPullToRefreshSwipListView found by
 * qt_pull_refresh_swiplist; like its parent, it hides mAdapterView, so getListView and
 * onRefreshList use this class's field.
 */
package com.obtavan.gamesdk.framework;

import android.widget.ListView;

import com.obtavan.gamesdk.widget.swiplistview.QTPullToRefreshSwipListView;

public abstract class BasePullToRefreshSwipListActivity extends BasePullToRefreshActivity {
	
	/** view/adapter **/
	protected QTPullToRefreshSwipListView mAdapterView;
	
	@Override
	protected ListView getListView() {
		return mAdapterView.getRefreshableView();
	}
	
	protected QTPullToRefreshSwipListView getPullToRefreshSwipListView() {
		return mAdapterView;
	}

    @Override
    protected void initListView() {
		mViewId = getId("qt_pull_refresh_swiplist");
		
		if(mAdapter == null) {
			mAdapter = new MyAdapter();
			mAdapterView = (QTPullToRefreshSwipListView) rootView.findViewById(mViewId);
		}
		
		addListHeaderAndFooter();
		
		// Unlike the parent, this method does not register this class as the item click listener.
		mAdapterView.setAdapter(mAdapter);
	}
    
    @Override
    public void onRefreshList() {
    	mAdapter.notifyDataSetChanged();
    	mAdapterView.onRefreshComplete();
    }
    
}
