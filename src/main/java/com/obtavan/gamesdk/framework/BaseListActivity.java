/*
 * Base for screens that show a list from two lists: mEntries holds newly loaded items and mObjects
 * holds what the inner adapter shows. init finds an optional empty view and then calls
 * initListView, which looks up the ListView and attaches MyAdapter. onRefresh copies mEntries into
 * mObjects, shows or hides the empty view and notifies the adapter. Subclasses build each row in
 * getItemView, and swapItems swaps two rows after scrolling toward them when they are off screen.
 */
package com.obtavan.gamesdk.framework;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obtavan.gamesdk.util.LogDebugger;

import java.util.ArrayList;

public abstract class BaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * mEntries is the source that onRefresh copies from, and mObjects is the list MyAdapter reads;
	 * if both fields point to the same list, the copy is skipped.
	 */
	public ArrayList mEntries = new ArrayList(1);
	public ArrayList mObjects = new ArrayList(1);
	/**
	 * initListView looks a ListView up by this id only while it is still android.R.id.list.
	 */
	protected int mViewId = android.R.id.list;
	
	/** state booleans **/
	protected boolean needEmptyView = true;
	
	/** view/adapter **/
	protected AdapterView mAdapterView;
	protected MyAdapter mAdapter;
	
	/** for empty case only **/
	protected View emptyView;

	protected abstract View getItemView(int position, View convertView, ViewGroup parent);
	
	protected ListView getListView() {
		return (ListView) mAdapterView;
	}
	
	@Override
	protected void init() {
		super.init();
		LogDebugger.info(TAG, "BaseListActivity init ");
		try {
			// A layout without an empty view still gets its list; onRefresh skips a null one too.
			emptyView = rootView.findViewById(getId("qt_empty_view"));
			if (emptyView != null) {
				emptyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doBack();
					}
				});
			}
			
	        initListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRefresh() {
		// Copy only when the two lists are different objects, because clearing mObjects when it is
		// mEntries would empty both.
		if(mObjects != mEntries && mObjects != null && mEntries != null) {
			mObjects.clear();
			for (int i = 0; i < mEntries.size(); i++) {
				mObjects.add(mEntries.get(i));
			}
		}

        // With needEmptyView false, the empty view stays hidden even when there are no rows.
        if(needEmptyView && (mObjects == null || mObjects.size() <= 0)) {
            if(emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if(emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }

		if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
	}

	/**
	 * 初始化list及其adapter
	 * */
	protected void initListView() {
		// The adapter and view are created once, but each call adds the header and footer again
		// and sets the adapter again.
		if(mAdapter == null) {
			mAdapter = new MyAdapter();
			if(mViewId == android.R.id.list)
				mAdapterView = (ListView) rootView.findViewById(mViewId);
		}

		addListHeaderAndFooter();
		
		((ListView) mAdapterView).setAdapter(mAdapter);
		mAdapterView.setOnItemClickListener(this);
		
	}
	
	protected void initObjects() {
		if(mObjects == null) {
			mObjects = new ArrayList(1);
		}
	}
    
    protected void addListHeaderAndFooter() {
    	
	}

	@Override
	public void onRefreshList() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setItem(int position, Object o) {
		if(mObjects != null && mAdapter != null) {
			mObjects.set(position, o);
			mAdapter.notifyDataSetChanged();
		}
	}

	protected void setNeedEmptyView(boolean needEmptyView) {
		this.needEmptyView = needEmptyView;
	}
	
	public void swapItems(int distPos, int originPos) {
		if(mObjects != null && mAdapter != null
				&& distPos >= 0 && originPos >= 0
				&& distPos < mObjects.size() && originPos < mObjects.size()
				&& distPos != originPos) {
			ListView lv = getListView();
			if(lv != null) {
				// Scroll toward the smaller index, for example with rows 0 to 9 visible: swapping
				// 3 and 20 gives no scroll, since 3 is within 0 to 7; swapping 15 and 20 scrolls
				// to 15 - (9 - 0) / 2 = 11.
				int scrollPos = distPos < originPos ? distPos : originPos;
				int firstPos = lv.getFirstVisiblePosition();
				int lastPos = lv.getLastVisiblePosition();
				if(scrollPos < firstPos || scrollPos > lastPos - 2) {
					scrollPos = scrollPos - (lastPos - firstPos) / 2;
					if(scrollPos < 0) {
						scrollPos = 0;
					}
					// From API 11 the row can be placed at the top; older versions only scroll it
					// into view.
					if(Build.VERSION.SDK_INT >= 11){
						lv.smoothScrollToPositionFromTop(scrollPos, 0);
					} else {
						lv.smoothScrollToPosition(scrollPos);
					}
				}
			}
			
			// Swap through setItem, which notifies the adapter after each of the two writes.
			Object o = mObjects.get(distPos);
			setItem(distPos, mObjects.get(originPos));
			setItem(originPos, o);
		}
	}

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    public class MyAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return (mObjects == null) ? 0 : mObjects.size();
        }
        
        @Override
        public Object getItem(int position) {
            // A position past the end yields null instead of throwing.
            return (mObjects.size() > position) ? mObjects.get(position) : null;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Asking for a position at or beyond getCount gives null, and getItemView is not
        	// called.
        	return (position >= getCount()) ? null : getItemView(position, convertView, parent);
        }
    }
}
