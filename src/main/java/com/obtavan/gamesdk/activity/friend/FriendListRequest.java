/*
 * Loads the page's friend list. On success it takes the data field, decrypts it with the shared
 * key and binds the JSON into UserModel objects. filledData gives each one a sort letter, and the
 * result becomes sourceDataList before a list refresh is posted.
 */
package com.obtavan.gamesdk.activity.friend;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

class FriendListRequest extends BaseActivity.Request {
    final QTFriendsPageActivity activity;

    FriendListRequest(QTFriendsPageActivity activity, BaseActivity context, String url, String method, String pData) {
        // BaseActivity.Request is an inner class, so its outer instance is supplied through
        // context.super.
        context.super(url, method, pData);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Map map) {
        String response = (String)map.get("data");
        // When the data field is judged absent, nothing is stored and no refresh is sent.
        if(!StringUtils.isNull(response)) {
            String decode = "";
            try {
                decode = DESUtil.des3decrypt(response, Config.RANDOM_KEY);
            }
            catch(Exception e) {
                // A decrypt failure goes to onFailure with a null map, and nothing is bound.
                onFailure(null);
                return;
            }
            ArrayList list = (ArrayList)JsonUtils.bindDataList(decode, UserModel.class);
            activity.sourceDataList = activity.filledData(list);
            activity.sendMessage(BaseActivity.REFRESH_LIST);
        }
    }
}
