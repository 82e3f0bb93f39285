/*
 * Caches a friend row's header plate, letter, name, face and delete views, so getView can reuse an
 * inflated row without repeated lookups.
 */
package com.obtavan.gamesdk.activity.friend;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
    LinearLayout qt_plate_sort_catalog;
    TextView qt_txt_sort_catalog;
    TextView qt_txt_sort_title;
    ImageView qt_img_user_face;
    TextView qt_txt_delete;

    final FriendsListAdapter adapter;

    ViewHolder(FriendsListAdapter adapter) {
        this.adapter = adapter;
    }
}
