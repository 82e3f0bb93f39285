/*
 * Moves the friend list to the first row of the letter touched on the side bar, closing any
 * swiped-open row first; a missing adapter, or a letter with no friends (-1), is ignored.
 */
package com.obtavan.gamesdk.activity.friend;

import com.obtavan.gamesdk.widget.SideBar;

class LetterChangedListener implements SideBar.OnTouchingLetterChangedListener {
    final QTFriendsPageActivity activity;

    LetterChangedListener(QTFriendsPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if(activity.adapter != null) {
            int position = activity.adapter.getPositionForSection(s.charAt(0));

            if (position != -1) {
                activity.sortListView.closeOpenedItems();
                activity.sortListView.setSelection(position);
            }

        }
    }
}
