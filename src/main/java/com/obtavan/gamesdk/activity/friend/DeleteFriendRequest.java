/*
 * Sends the delete-friend post built by doDeleteFriend and reports the outcome. Either way it
 * shows the server's msg field as a toast when there is one, and a generic string resource
 * otherwise. Failure only removes the progress indicator. Success also posts MSG_DELETE_SUCCESS
 * with the friend id, so the page drops that friend from its list.
 */
package com.obtavan.gamesdk.activity.friend;

import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

class DeleteFriendRequest extends QTPostRequest {
    private final String fid;
    final QTFriendsPageActivity activity;

    DeleteFriendRequest(QTFriendsPageActivity activity, String url, String pData, String fid) {
        super(url, pData);
        this.activity = activity;
        this.fid = fid;
    }

    @Override
    protected void onFailure(Map map) {
        activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
        if (map != null && map.get("msg") != null) {
            ToastUtil.showToast(activity.mContext, map.get("msg") + "");
        } else {
            ToastUtil.showToast(activity.mContext,
                    ResourceUtil.getStringId(activity.mContext, "qt_string_request_failure"));
        }
    }

    @Override
    protected void onSuccess(Map map) {
        if (map != null && map.get("msg") != null) {
            ToastUtil.showToast(activity.mContext, map.get("msg") + "");
        } else {
            ToastUtil.showToast(activity.mContext,
                    ResourceUtil.getStringId(activity.mContext, "qt_string_request_success"));
        }
        // The id travels as the message object, which onHandleMessage casts back to a String.
        activity.sendMessage(activity.MSG_DELETE_SUCCESS, fid);
        activity.sendMessage(BaseActivity.REMOVE_PROGRESS);
    }
}
