/*
 * Handles a tap on a row's delete control by asking for confirmation first. It builds a dialog
 * that names the friend and gives showAlertDialog a DeleteConfirmListener that carries the
 * friend's user id.
 */
package com.obtavan.gamesdk.activity.friend;

import android.view.View;

import com.obtavan.gamesdk.model.UserModel;

class DeleteClickListener implements View.OnClickListener {
    final FriendsListAdapter adapter;

    DeleteClickListener(FriendsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the UserModel that FriendsListAdapter.getView puts on the delete view.
        UserModel tag = (UserModel)v.getTag();
        String title = adapter.activity.getString(adapter.activity.getStringId("qt_string_pls_confirm"));
        String message = String.format(adapter.activity.getString(adapter.activity.getStringId("qt_string_delete_friend_tip")), tag.getNickname());
        String fid = tag.getUserid();
        adapter.activity.showAlertDialog(title, message, new DeleteConfirmListener(this, fid));
    }
}
