/*
 * Runs the deletion once the confirm dialog is accepted, passing the stored friend id to the
 * page's doDeleteFriend through the delete listener's adapter.
 */
package com.obtavan.gamesdk.activity.friend;

import android.view.View;

class DeleteConfirmListener implements View.OnClickListener{
    private final String fid;
    final DeleteClickListener deleteClickListener;

    DeleteConfirmListener(DeleteClickListener deleteClickListener, String fid) {
        this.deleteClickListener = deleteClickListener;
        this.fid = fid;
    }

    @Override
    public void onClick(View v) {
        deleteClickListener.adapter.activity.doDeleteFriend(fid);
    }
}
