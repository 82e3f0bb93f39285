/*
 * Opens the friend search screen with type 0 and the invite title when the empty-list placeholder
 * is tapped, so a user with no friends can start inviting.
 */
package com.obtavan.gamesdk.activity.friend;

import android.content.Intent;
import android.view.View;

import com.obtavan.gamesdk.activity.QTFindFriendListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;

class EmptyViewClickListener implements View.OnClickListener {
    final QTFriendsPageActivity activity;

    EmptyViewClickListener(QTFriendsPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.mContext, QTFindFriendListActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("title", activity.getString(activity.getStringId("qt_string_action_invite")));
        QTMainActivity.getInstance().startIntent("QTFindFriendListActivity", intent, true);
    }
}
