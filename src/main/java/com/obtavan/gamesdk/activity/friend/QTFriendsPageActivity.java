/*
 * Shows the user's friends as an alphabetised swipe list, with a letter side bar, an empty-list
 * placeholder and entry points for adding and inviting. init wires the views and listeners.
 * onPrepareData either redraws the cached sourceDataList or starts a FriendListRequest, whose
 * success fills that list through filledData and posts REFRESH_LIST. onRefreshList sorts the list
 * and builds the adapter on that same object, so the page and the adapter share it. A row's delete
 * control leads through a confirm dialog to doDeleteFriend, and a successful reply removes the
 * friend from sourceDataList and refreshes again.
 */
package com.obtavan.gamesdk.activity.friend;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.CharacterParser;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.PinyinComparator;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.SideBar;
import com.obtavan.gamesdk.widget.swiplistview.QTSwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QTFriendsPageActivity extends BaseActivity {
    private LinearLayout qt_plate_friends;
    private SideBar sideBar;
    private TextView dialog;
    private PinyinComparator pinyinComparator;
    /**
     * Master friend list, set by FriendListRequest and changed in place by onHandleMessage; when
     * it is null or empty, onPrepareData fetches it again.
     */
    List sourceDataList;
    protected View emptyView;
    protected TextView qt_txt_empty;
    /**
     * Reset to 0 when the invitations screen is opened.
     */
    int num = 0;
    QTSwipeListView sortListView;
    FriendsListAdapter adapter;
    private CharacterParser characterParser;

    /**
     * Gives each friend a sort letter from the first character of the nickname's spelling. An A-Z
     * letter is kept upper-cased, and anything else, or an empty spelling, becomes '#'; a spelling
     * of "zhang san" gives 'Z'. The same model objects come back in a new list in input order, and
     * a null input returns null.
     */
    final List filledData(List list) {
        List  sortList = null;
        if (null != list) {
            sortList = new ArrayList(); // 数据临时存放
            for (int i = 0; i < list.size(); i++) {

                UserModel sortModel = (UserModel)list.get(i);

                String pinyin = characterParser.getSpelling(sortModel.getNickname());
                String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1)
                        .toUpperCase() : "#";


                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    sortModel.setSortLetters(sortString.toUpperCase());
                } else {
                    sortModel.setSortLetters("#");
                }

                sortList.add(sortModel);
            }
        }
        return sortList;
    }

    /**
     * 根据传入的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List filterDataList = new ArrayList();

        // An empty filter sorts and shows the source list itself; otherwise it keeps friends whose
        // nickname contains the text or whose spelling starts with it.
        if (TextUtils.isEmpty(filterStr)) {
            filterDataList = sourceDataList;
        } else {
            filterDataList.clear();
            for (Iterator iterator = sourceDataList.iterator(); iterator.hasNext();) {
                UserModel sortModel = (UserModel)iterator.next();
                String name = sortModel.getNickname();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSpelling(name).startsWith(
                        filterStr.toString())) {
                    filterDataList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDataList, pinyinComparator);
        adapter.updateListView(filterDataList);
        sortListView.setSelection(0);
    }

    /**
     * Message code for a confirmed deletion; DeleteFriendRequest posts it with the friend id as
     * the object.
     */
    public final int MSG_DELETE_SUCCESS = 2000;

    /**
     * Closes any open swipe row, encrypts "fid=<id>" with the shared key, shows progress and runs
     * a DeleteFriendRequest asynchronously; a null id only shows a toast.
     */
    protected void doDeleteFriend(String fid) {
        if (StringUtils.isNull(fid)) {
            ToastUtil.showToast(mContext, "fid == null");
        } else {
            sortListView.closeOpenedItems();

            String postData = "fid=" + fid;
            String pData = "";
            String url = RequestConstant.getFriendDeleteUrl();
            try {
                pData = DESUtil.des3encrypt(postData, Config.RANDOM_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendMessage(SHOW_PROGRESS);

            QTRequestExecutor.doAsync(new DeleteFriendRequest(this, url, pData, fid));

        }
    }

    @Override
    protected void init() {
        super.init();
        // Sets the KEY_MSG_ADD_FRIENDS preference to 0 each time the page initialises.
        SPUtil.setSP(mContext, "KEY_MSG_ADD_FRIENDS", 0);
        /**好友管理，侧滑删除**/
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar)this.rootView.findViewById(getId("qt_txt_sort_sidrbar"));
        dialog = (TextView)this.rootView.findViewById(getId("qt_txt_sort_dialog"));
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new LetterChangedListener(this));

        emptyView = rootView.findViewById(getId("qt_empty_view"));
        qt_txt_empty = (TextView)rootView.findViewById(getId("qt_txt_empty"));
        qt_txt_empty.setText(getStringId("qt_string_listview_empty_friends"));
        emptyView.setOnClickListener(new EmptyViewClickListener(this));

        sortListView = (QTSwipeListView)rootView.findViewById(getId("qt_swiplist"));
        // The list offset is the layout width minus 80dp minus the side bar width; if 80dp is 240
        // px and the bar is 60 px, a 1080 px layout gives 780. Landscape also subtracts the tab
        // height.
        int sideBarWidth = (int)(getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_sidrbar_width")));
        if(ObtaVan.QTScreenOrientation.equals("portrait")) {
            sortListView.setOffsetLeft(ObtaVan.layoutW - convertDpToPixel(80.0F) - sideBarWidth);
        }
        else {
            int tabHeight = (int)(getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_tab_height")));
            sortListView.setOffsetLeft(ObtaVan.layoutW - convertDpToPixel(80.0F) - sideBarWidth - tabHeight);
        }
        sortListView.setSwipeListViewListener(new SwipeListener(this));

        qt_plate_friends = (LinearLayout)rootView.findViewById(getId("qt_plate_friends"));
        qt_plate_friends.setOnClickListener(new InviteListClickListener(this));

    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            // Removes the first friend with the deleted id and refreshes. The loop breaks right
            // after the removal, so the shrunken list is never indexed past its end; an id that is
            // not in the list changes nothing.
            case MSG_DELETE_SUCCESS:
                String userId = (String)msg.obj;
                if (!StringUtils.isNull(userId)) {
                    if(sourceDataList != null && sourceDataList.size() > 0) {
                        int size = sourceDataList.size();
                        for (int i = 0; i<size; i++) {
                            if (userId.equals(((UserModel)sourceDataList.get(i)).getUserid())) {
                                sourceDataList.remove(i);
                                sendMessage(REFRESH_LIST);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPrepareData() {
        sendMessage(REFRESH);
        // A cached non-empty list is redrawn without a request; otherwise the list is fetched with
        // an empty body.
        if(sourceDataList != null && sourceDataList.size() > 0) {
            sendMessage(REFRESH_LIST);
        }
        else {
            doAsync(new FriendListRequest(this, this, RequestConstant.getFriendListUrl(), "post", ""));
        }

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onRefreshList() {
        // A non-empty list is sorted in place and given to a fresh adapter each time. Otherwise
        // the placeholder shows, and any old adapter is told to redraw; after the last friend is
        // deleted it still holds the same, now empty, list.
        if(sourceDataList != null && sortListView != null && sourceDataList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            Collections.sort(sourceDataList, pinyinComparator);
            adapter = new FriendsListAdapter(this, this, sourceDataList);
            sortListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefreshTopbar() {
        setTopbarImgBack();
        setTopbarTitle(getString(getStringId("qt_string_my_friend")));
        // The top bar's action button opens the friend search screen for invites.
        setTopbarFunc(getString(getStringId("qt_string_add_friend")), new AddFriendClickListener(this));
    }

    /**
     * Re-runs onPrepareData, which redraws a non-empty cached list instead of fetching it again.
     */
    @Override
    public void onUpdateSomeData() {
        super.onUpdateSomeData();
        onPrepareData();
    }
}
