/*
 * Adapts the friend list for the swipe list view. Each row shows a face, a nickname and a delete
 * control, and the first row of each letter group also shows a letter header. A section number is
 * the char code of a friend's first sort letter, as set by filledData, so 'B' is 66.
 * getPositionForSection finds the first row with that letter, and both the headers and
 * LetterChangedListener's side bar jump rely on it. Rows must already be sorted by letter, which
 * onRefreshList does before it builds this adapter.
 */
package com.obtavan.gamesdk.activity.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.util.ResourceUtil;

import java.util.List;

class FriendsListAdapter extends BaseAdapter implements SectionIndexer {
    private List list;
    private Context mContext;
    /**
     * Owning page: getView reads its circularOptions and mFaceClick, and DeleteClickListener
     * reaches its dialog and delete call through this field.
     */
    final QTFriendsPageActivity activity;
    protected DisplayImageOptions options;

    public FriendsListAdapter(QTFriendsPageActivity activity, Context mContext, List list) {
        super();
        this.activity = activity;
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Keeps the given list reference itself, not a copy, then redraws; the caller must pass a list
     * already sorted by letter.
     */
    public void updateListView(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scans from the top and returns the first row whose upper-cased sort letter equals the
     * section char, or -1 if there is none; for example, section 'C' (67) on rows [A, C, C]
     * returns 1.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            UserModel sortModel = (UserModel)list.get(i);
            String sortStr = sortModel.getSortLetters().toUpperCase();
            if (sortStr.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        UserModel sortModel = (UserModel)list.get(position);
        // Returns the first sort letter as a char code, for example '#' gives 35.
        return sortModel.getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final UserModel mContent = (UserModel)list.get(position);
        // A new row is inflated and its child views cached in a ViewHolder only when no recycled
        // view is offered; otherwise the holder stored as the view's tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder(this);
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "qt_sort_item_friend"), null);
            viewHolder.qt_plate_sort_catalog = (LinearLayout)convertView.findViewById(ResourceUtil.getId(mContext, "qt_plate_sort_catalog"));
            viewHolder.qt_txt_sort_catalog = (TextView)convertView.findViewById(ResourceUtil.getId(mContext, "qt_txt_sort_catalog"));
            viewHolder.qt_txt_sort_title = (TextView)convertView.findViewById(ResourceUtil.getId(mContext, "qt_txt_sort_title"));
            viewHolder.qt_img_user_face = (ImageView)convertView.findViewById(ResourceUtil.getId(mContext, "qt_img_user_face"));
            viewHolder.qt_txt_delete = (TextView)convertView.findViewById(ResourceUtil.getId(mContext, "qt_txt_delete"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        int section = getSectionForPosition(position);
        // The header shows only on the first row of its letter group, so rows [A, A, B] show
        // headers at 0 and 2; recycled rows must hide it again explicitly.
        if (position == getPositionForSection(section)) {
            viewHolder.qt_plate_sort_catalog.setVisibility(View.VISIBLE);
            viewHolder.qt_txt_sort_catalog.setText(mContent.getSortLetters());
        } else {
            viewHolder.qt_plate_sort_catalog.setVisibility(View.GONE);
        }

        if(list != null && position < list.size()) {
            UserModel userModel = (UserModel)list.get(position);
            String nickname = userModel.getNickname();
            // A name starting with '#' is shown without it, and replace removes every '#' in the
            // name, not only the leading one.
            if(nickname != null && nickname.startsWith("#")) {
                nickname = nickname.replace("#", "");
            }
            viewHolder.qt_txt_sort_title.setText(nickname);
            ImageLoader.getInstance().displayImage(userModel.getFace_url(),
                    viewHolder.qt_img_user_face, activity.circularOptions);
            // The user id is stored on the face image for the shared mFaceClick handler, which is
            // attached to every row.
            viewHolder.qt_img_user_face.setTag(userModel.getUserid());
            viewHolder.qt_img_user_face.setOnClickListener(activity.mFaceClick);

            // The whole UserModel goes on the delete control because DeleteClickListener needs
            // both its nickname and its id.
            viewHolder.qt_txt_delete.setTag(userModel);
            viewHolder.qt_txt_delete.setOnClickListener(new DeleteClickListener(this));
        }
        return convertView;
    }
}
