/*
 * Reacts to taps on the friend swipe list. Tapping a row's front view opens that friend's profile
 * full screen and marks the page for a partial update; every other swipe event is ignored. The
 * position is looked up in sourceDataList, which matches the rows because the adapter is built on
 * that same sorted list.
 */
package com.obtavan.gamesdk.activity.friend;

import android.content.Intent;

import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.widget.swiplistview.QTBaseSwipeListViewListener;

class SwipeListener extends QTBaseSwipeListViewListener {
    final QTFriendsPageActivity activity;

    SwipeListener(QTFriendsPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickFrontView(int position) {
        // Positions outside the list do nothing.
        if(activity.sourceDataList != null && position < activity.sourceDataList.size()) {
            String uid = ((UserModel) activity.sourceDataList.get(position)).getUserid();
            Intent intent = new Intent(activity.mContext, QTUserInfoActivity.class);
            intent.putExtra("uid", uid);
            QTMainActivity.getInstance().startFullIntent(intent);
            activity.setUpdateSome(true);
        }
    }

    @Override
    public void onClickBackView(int position) {}

    @Override
    public void onClosed(int position, boolean fromRight) {}

    @Override
    public void onDismiss(int[] reverseSortedPositions) {}

    @Override
    public void onListChanged() {}

    @Override
    public void onMove(int position, float x) {}

    @Override
    public void onOpened(int position, boolean toRight) {}

    @Override
    public void onStartClose(int position, boolean right) {}

    @Override
    public void onStartOpen(int position, int action, boolean right) {}
}
