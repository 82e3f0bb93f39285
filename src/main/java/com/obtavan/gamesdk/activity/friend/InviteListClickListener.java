/*
 * Opens the pending invitations screen when the friends plate is tapped, first resetting the
 * page's num field to 0; startIntent is called under the name QTMyFriendsListActivity.
 */
package com.obtavan.gamesdk.activity.friend;

import android.content.Intent;
import android.view.View;

import com.obtavan.gamesdk.activity.QTInviteListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;

class InviteListClickListener implements View.OnClickListener {
    final QTFriendsPageActivity activity;

    InviteListClickListener(QTFriendsPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.num = 0;

        Intent intent = new Intent(activity, QTInviteListActivity.class);
        QTMainActivity.getInstance().startIntent("QTMyFriendsListActivity", intent);

    }
}
