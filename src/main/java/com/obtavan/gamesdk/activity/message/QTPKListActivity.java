/*
 * Shows the logged-in user's PK records as one unpaged list with pulling turned off. The request
 * body is "uid=<userid>" encrypted with DESUtil.des3encrypt under Config.RANDOM_KEY, and the
 * response's data field is decrypted with the same key before being parsed into PKListModel rows.
 * Each row shows an avatar, HTML text, a time string and a win or fail icon, and tapping a row
 * opens QTPKResultActivity with its pkid. A MSG_UPDATE_UI message reloads the list with page 0,
 * which is reported as REFRESH_DOWN_SUCCESS.
 */
package com.obtavan.gamesdk.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTPKResultActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.PKListModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

public class QTPKListActivity extends BasePullToRefreshActivity {

    /**
     * Message code that onHandleMessage answers by reloading the list.
     */
    final int MSG_UPDATE_UI = 1000;

    private String title = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
        }
        initPage();
        // DISABLED means no pull callbacks, so in this class loads come only from onPrepareData
        // and MSG_UPDATE_UI.
        getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onRefreshTopbar() {
        setTopbarImgBack();
        setTopbarTitle(title);
    }

    @Override
    public void onPrepareData() {
        getListData(1);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // The base handler runs first, so its own message codes keep working alongside
        // MSG_UPDATE_UI.
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MSG_UPDATE_UI:
                // The page number is not sent in this request; it only selects the success
                // message, and 0 selects REFRESH_DOWN_SUCCESS.
                getListData(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so they are subtracted, e.g. with one header,
        // position 3 maps to row index 2.
        int head = getListView().getHeaderViewsCount();

        if (mObjects != null && (position - head) < mObjects.size()) {
            PKListModel model = (PKListModel) mObjects.get(position - head);
            Intent intent = new Intent(mContext, QTPKResultActivity.class);
            intent.putExtra("pkid", model.getPkid());
            QTMainActivity.getInstance().startFullIntent(intent);
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_pk"), null, false);
            holder = new ViewHolder(this);
            holder.qt_img_item_icon = (ImageView) convertView.findViewById(getId("qt_img_item_icon"));
            holder.qt_txt_item_title = (TextView) convertView.findViewById(getId("qt_txt_item_title"));
            holder.qt_img_item_tip = (ImageView) convertView.findViewById(getId("qt_img_item_tip"));
            holder.qt_txt_item_time = (TextView) convertView.findViewById(getId("qt_txt_item_time"));

            // Both views are made visible once, when the row is inflated, because every PK row
            // shows them.
            holder.qt_img_item_tip.setVisibility(View.VISIBLE);
            holder.qt_txt_item_time.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mObjects != null || position < mObjects.size()) {
            PKListModel objEntry = (PKListModel) mObjects.get(position);

            ImageLoader.getInstance().displayImage(objEntry.getUserface(), holder.qt_img_item_icon, circularOptions);
            // The user id is stored on the avatar so the shared mFaceClick listener can tell whose
            // face was tapped.
            holder.qt_img_item_icon.setTag(objEntry.getUserid());
            holder.qt_img_item_icon.setOnClickListener(mFaceClick);

            holder.qt_txt_item_title.setText(Html.fromHtml(objEntry.getPktext()));
            holder.qt_txt_item_time.setText(DateFormatUtils.getDTime(objEntry.getDtime()));
            // Only a result of exactly "0" shows the fail icon; any other value, including null,
            // shows the win icon.
            if ("0".equals(objEntry.getResult())) {
                holder.qt_img_item_tip.setImageResource(getDrawableId("qt_icon_pk_fail"));
            } else {
                holder.qt_img_item_tip.setImageResource(getDrawableId("qt_icon_pk_win"));
            }
        }

        return convertView;
    }

    private void getListData(int page) {
        if (mObjects == null || mObjects.size() <= 0) {
            sendMessage(SHOW_PROGRESS);
        }
        String uid = ObtaVan.getLoginInfo(QTPKListActivity.this).getUserid();
        String param = "uid=" + uid;
        String enToken = "";
        // If encryption throws, enToken stays "" and the request is still sent with an empty body.
        try {
            enToken = DESUtil.des3encrypt(param, Config.RANDOM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        doAsync(new Request(RequestConstant.getPkListUrl(), "post", enToken) {
            @Override
            protected void onSuccess(Map map) {
                String data = (String) map.get("data");
                if (!StringUtils.isNull(data)) {
                    String decrypted = "";
                    try {
                        decrypted = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                    } catch (Exception e) {
                        // a failed decryption leaves the list data empty
                    }
                    if (mEntries != null) {
                        mEntries.clear();
                    }
                    // When decryption fails, the empty string is what gets handed to bindDataList.
                    mEntries = (ArrayList) JsonUtils.bindDataList(decrypted, PKListModel.class);
                }

                // Only pages 1 and 0 are passed here, giving REFRESH and REFRESH_DOWN_SUCCESS
                // respectively.
                if (page == 1) {
                    sendMessage(REFRESH);
                } else if (page <= 0) {
                    sendMessage(REFRESH_DOWN_SUCCESS);
                } else {
                    sendMessage(REFRESH_UP_SUCCESS);
                }
            }
        });

    }

    @Override
    protected boolean isSameObj(Object pre, Object next) {
        // Always false, so no two PK rows are ever treated as the same entry.
        return false;
    }

    /**
     * Holds one row's views so getItemView binds recycled rows without looking them up again.
     */
    class ViewHolder {
        private final QTPKListActivity activity;
        public ImageView qt_img_item_icon;
        public TextView qt_txt_item_title;
        public ImageView qt_img_item_tip;
        public TextView qt_txt_item_time;

        ViewHolder(QTPKListActivity activity) {
            this.activity = activity;
        }
    }

}
