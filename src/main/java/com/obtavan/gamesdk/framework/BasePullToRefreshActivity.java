/*
 * Adds pull-to-refresh paging to BaseListActivity, using a PullToRefreshListView found by
 * qt_pull_refresh_list. Subclasses put loaded items in mEntries and send REFRESH_DOWN_SUCCESS or
 * REFRESH_UP_SUCCESS. onHandleMessage then merges the new entries into mObjects, drops those that
 * isSameObj matches, and sends REFRESH_LIST. A pull that returns nothing clears canPullDown or
 * canPullUp, and updatePullMode turns the two flags into the widget's mode. curPage, upPage, pact
 * and pfrom are paging state that initPage resets.
 */
package com.obtavan.gamesdk.framework;

import android.os.Message;
import android.widget.ListView;

import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshListView;

public abstract class BasePullToRefreshActivity extends BaseListActivity {
	
    /** message **/
    public static final int REFRESH_DOWN_SUCCESS = 66;
    public static final int REFRESH_UP_SUCCESS = 67;
    
    /** state booleans **/
    protected boolean canPullDown = true;
    protected boolean canPullUp = true;

    /** for page count **/
    public int curPage = 1; // 当前页
    public int upPage = 0; // 顶部page（下拉刷新page用）
    public String pact = "";
    public String pfrom = "";
    
    /** view/adapter **/
	protected PullToRefreshListView mAdapterView;
	
	@Override
	protected ListView getListView() {
		return mAdapterView.getRefreshableView();
	}
	
	protected PullToRefreshListView getPullToRefreshListView() {
		return mAdapterView;
	}

    @Override
    protected void initListView() {
		// Set before the lookup, so this class always finds its view by this id.
		mViewId = getId("qt_pull_refresh_list");
		
		if(mAdapter == null) {
			mAdapter = new MyAdapter();
			mAdapterView = (PullToRefreshListView) rootView.findViewById(mViewId);
		}
		
		addListHeaderAndFooter();
		
		mAdapterView.setAdapter(mAdapter);
		mAdapterView.setOnItemClickListener(this);
	}
    
    protected abstract boolean isSameObj(Object o1, Object o2);
    
    @Override
    protected void onRefresh() {
    	super.onRefresh();

        // After an empty refresh both pull directions are switched off; the widget only changes
        // mode when updatePullMode runs.
        if(mObjects == null || mObjects.size() <= 0) {
            setCanPullDown(false);
            setCanPullUp(false);
            sendMessage(REFRESH_LIST);
        }
    }
    
    protected void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }
    
    protected void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }
    
    protected void updatePullMode() {
        if(canPullDown && canPullUp) {
            getPullToRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
        } else if(canPullDown) {
            getPullToRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if(canPullUp) {
            getPullToRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    public void initPage() {
        curPage = 1;
        upPage = 0;
        pact = "";
        pfrom = "";
    }
    
    @Override
    public void onRefreshList() {
    	mAdapter.notifyDataSetChanged();
    	// Ends the widget's refreshing indicator after the rows are redrawn.
    	mAdapterView.onRefreshComplete();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        
        switch (msg.what) {
		case REFRESH_DOWN_SUCCESS:
	        initObjects();
            if(mEntries != null && mEntries.size() > 0) {
                // On the first load every entry is taken as it is.
                if(mObjects.size() <= 0) {// 第一次获取数据
                    mObjects.addAll(mEntries);
                } else {// 下拉存在新数据
                	// Each entry is kept only if isSameObj matches nothing in mObjects, and the
                	// inner loop stops at the first match. A kept entry i goes to index i, so new
                	// rows stay on top in order: mObjects [C,D] with mEntries [A,B,C] becomes
                	// [A,B,C,D].
                	int entrySize = mEntries.size();
                	for (int i = 0; i < entrySize; i++) {
                		int size = mObjects.size();
                		boolean flag = true;
                		for (int j = 0; j < size; j++) {
                			if(flag) {
                				if(isSameObj(mEntries.get(i), mObjects.get(j))) {
                					flag = false;
                				}
                			}
                			else {
                				break;
                			}
						}
                    	if(flag) {
                    		mObjects.add(i, mEntries.get(i));
                    	}
					}
                }
            } else {// 目前数据已是最新
                // With no new data, a toast is shown and pulling down is switched off.
                ToastUtil.showToast(mContext, getStringId("qt_string_no_update"));
                setCanPullDown(false);
            }
            sendMessage(REFRESH_LIST);
			break;
		case REFRESH_UP_SUCCESS:
	        initObjects();
            if(mEntries != null && mEntries.size() > 0) {
                if(mObjects.size() <= 0) {// 第一次获取数据
                    mObjects.addAll(mEntries);
                } else {// 上拉存在数据
                	// Same filter as the pull-down case, but kept entries are appended after the
                	// rows already loaded.
                	int entrySize = mEntries.size();
                	for (int i = 0; i < entrySize; i++) {
                		int size = mObjects.size();
                		boolean flag = true;
                		for (int j = 0; j < size; j++) {
                			if(flag) {
                				if(isSameObj(mEntries.get(i), mObjects.get(j))) {
                					flag = false;
                				}
                			}
                			else {
                				break;
                			}
						}
                    	if(flag) {
                    		mObjects.add(mEntries.get(i));
                    	}
					}
                }
            } else {// 没有更多数据
                // With no more data, a toast is shown and pulling up is switched off.
                ToastUtil.showToast(mContext, getStringId("qt_string_no_more"));
                setCanPullUp(false);
            }
            sendMessage(REFRESH_LIST);
			break;

		default:
			break;
		}
    }
    
}
