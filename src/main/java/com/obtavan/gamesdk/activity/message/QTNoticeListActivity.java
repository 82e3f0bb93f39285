/*
 * Shows a paged list of notices fetched by POST with a "p=<page>" parameter. Each row shows a
 * title, an optional timestamp, an HTML description and body, and an optional picture, and tapping
 * the title plate opens the notice's web page with a short share text. Both pull directions call
 * getListData, which replaces mEntries with the parsed page and then sends a base-class message
 * chosen from the page number. For load-more, curPage is raised before the request and lowered
 * again if the request fails, so the page counter and the loaded data stay in step.
 */
package com.obtavan.gamesdk.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTShowWebActivity;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.NoticeListModel;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

public class QTNoticeListActivity extends BasePullToRefreshActivity {

    /**
     * Starts empty, but init overwrites it with the "title" extra whenever an intent exists, so it
     * is null when that extra is absent.
     */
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

        // BOTH enables pull-down and pull-up, so either callback below can fire.
        getPullToRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
        getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getListData(upPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Load-more only requests a new page when rows already exist; on an empty list it
                // sends REFRESH_LIST instead of asking for page 2.
                if (mObjects != null && mObjects.size() > 0) {
                    // curPage is advanced before the request; if it fails, onFailure sets it back,
                    // e.g. curPage 3 becomes 4, page 4 fails, and curPage returns to 3.
                    curPage++;
                    getListData(curPage);
                } else {
                    sendMessage(REFRESH_LIST);
                }
            }
        });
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

    /**
     * Left empty because taps are handled by the listener that getItemView puts on each row's
     * title plate.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
            // findViewById.
            convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_notice"), null, false);
            holder = new ViewHolder(this);
            holder.qt_plate_notice_title = (LinearLayout) convertView.findViewById(getId("qt_plate_notice_title"));
            holder.title = (TextView) convertView.findViewById(getId("qt_txt_notice_title"));
            holder.time = (TextView) convertView.findViewById(getId("qt_txt_notice_time"));
            holder.dec = (TextView) convertView.findViewById(getId("qt_txt_notice_desc"));
            holder.pic = (ImageView) convertView.findViewById(getId("qt_img_notice_pic"));
            holder.body = (TextView) convertView.findViewById(getId("qt_txt_notice_body"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mObjects != null || position < mObjects.size()) {
            NoticeListModel objEntry = (NoticeListModel) mObjects.get(position);
            holder.title.setText("" + objEntry.getTitle());
            // dtime is read as seconds since the epoch; a value below 1, including the fallback 0
            // passed to str2Long, hides the time view, otherwise it is multiplied by 1000 for
            // milliseconds and formatted with kk (hours 1 to 24).
            long dtime = StringUtils.str2Long(objEntry.getDtime(), 0);
            if (dtime < 1) {
                holder.time.setVisibility(View.GONE);
            } else {
                String dateStr = DateFormat.format("yyyy/MM/dd kk:mm:ss", dtime * 1000).toString();
                holder.time.setText(dateStr);
                holder.time.setVisibility(View.VISIBLE);
            }
            // Prefixing with "" turns a null field into the text "null" rather than passing null
            // to fromHtml.
            holder.dec.setText(Html.fromHtml("" + objEntry.getDesc()));
            holder.body.setText(Html.fromHtml("" + objEntry.getBody()));
            if (!StringUtils.isNull(objEntry.getPic1())) {
                holder.pic.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(objEntry.getPic1(), holder.pic, rectOptions);
            } else {
                // INVISIBLE rather than GONE keeps the picture's space in the row layout.
                holder.pic.setVisibility(View.INVISIBLE);
            }
            // The tag is reset on every bind, so the shared click handler always reads the notice
            // currently shown in this recycled view.
            holder.qt_plate_notice_title.setTag(objEntry);
            holder.qt_plate_notice_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getTag() != null) {
                        NoticeListModel noticeListModel = (NoticeListModel) v.getTag();
                        Intent intent = new Intent(QTNoticeListActivity.this, QTShowWebActivity.class);
                        intent.putExtra("url", "" + RequestConstant.getWebNewsUrl(noticeListModel.getId()));
                        intent.putExtra("title", "" + noticeListModel.getTitle());
                        String body = noticeListModel.getBody();
                        if (!StringUtils.isNull(body)) {
                            // The share text is cut to its first 40 characters; a body that
                            // StringUtils.isNull rejects is passed on unchanged.
                            if (body.length() > 40) {
                                body = body.substring(0, 40);
                            }
                        }
                        intent.putExtra("shareTxt", body);
                        QTMainActivity.getInstance().startFullIntent(intent);
                    }
                }
            });
        }

        return convertView;
    }

    final void getListData(final int page) {
        // The progress indicator appears only when the list has no rows, so pulls on a filled list
        // don't show it.
        if (mObjects == null || mObjects.size() <= 0) {
            sendMessage(SHOW_PROGRESS);
        }
        String param = "p=" + page;

        doAsync(new Request(RequestConstant.getNoticeListUrl(), "post", param) {
            @Override
            protected void onSuccess(Map map) {
                String data = (String) map.get("data");
                // When data is empty, mEntries keeps its previous contents, but the message below
                // is still sent.
                if (!StringUtils.isNull(data)) {
                    if (mEntries != null) {
                        mEntries.clear();
                    }

                    mEntries = (ArrayList) JsonUtils.bindDataList(data, NoticeListModel.class);
                }

                // Page 1 sends REFRESH, 0 or below sends REFRESH_DOWN_SUCCESS, and any page above
                // 1 sends REFRESH_UP_SUCCESS.
                if (page == 1) {
                    sendMessage(REFRESH);
                } else if (page <= 0) {
                    sendMessage(REFRESH_DOWN_SUCCESS);
                } else {
                    sendMessage(REFRESH_UP_SUCCESS);
                }
            }

            @Override
            protected void onFailure(Map map) {
                // Only load-more pages are rolled back; a failed page 1 leaves curPage unchanged.
                if (page > 1) {
                    // 加载更多失败,页码退回
                    curPage = page - 1;
                }
                super.onFailure(map);
            }
        });

    }

    @Override
    protected boolean isSameObj(Object pre, Object next) {
        // Two notices count as the same row when their id strings are equal.
        return ((NoticeListModel) pre).getId().equals(((NoticeListModel) next).getId());
    }

    class ViewHolder {
        private final QTNoticeListActivity activity;
        TextView title;
        TextView time;
        TextView dec;
        ImageView pic;
        TextView body;
        LinearLayout qt_plate_notice_title;

        ViewHolder(QTNoticeListActivity activity) {
            this.activity = activity;
        }
    }

}
