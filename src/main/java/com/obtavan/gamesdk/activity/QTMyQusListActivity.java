/*
 * Shows a pull-to-refresh list of questions and lets the user invite the person whose uid arrived
 * in the Intent to answer any of them. onPrepareData starts the first load with empty paging
 * arguments. The pull listener set in init pages further using the id of the first or last loaded
 * item plus a direction flag. getListData posts fixed filter values, parses the returned data into
 * mEntries and tells the base class, through a message matching the direction, how to merge it.
 * Each row's button carries its question id, and a click sends the encrypted question id and uid
 * to the invite endpoint, then shows the server's answer as a toast.
 */
package com.obtavan.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.QuestionListModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;

import java.util.ArrayList;
import java.util.Map;

public class QTMyQusListActivity extends BasePullToRefreshActivity {
    /**
     * Filter values appended unchanged to every list request by getListData; nothing in this class
     * modifies them.
     */
    private int myqt = 1;
    private int myfav = 0;
    private int quality = 0;
    private int solved = 0;
    private int catid = 6;
    private String title = "";

    /**
     * Read from the "uid" Intent extra in onCreate and sent as fid for every invite; if the extra
     * is absent it is null and doInviteAsk stops with a toast.
     */
    String uid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // creation runs.
        isFullActivity = true;
        super.onCreate(savedInstanceState);

        initPage();
        Intent intent = this.getIntent();
        if (intent != null) {
            uid = intent.getStringExtra("uid");
        }
        title = getString(getStringId("qt_string_inivte_ask_qus"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mObjects != null && position < mObjects.size()) {
        }
    }

    @Override
    public void onRefreshTopbar() {
        setTopbarImgBack();
        setTopbarTitle(title);
    }

    @Override
    public void onPrepareData() {
        // Empty pact and pfrom mark the initial load, so the success handler takes its plain
        // REFRESH branch.
        getListData("", "");
    }

    @Override
    protected void init() {
        super.init();

        // Only pulling up from the bottom is enabled, so onPullUpToRefresh is the path that fires;
        // the pull-down handler stays ready for other modes.
        getPullToRefreshListView().setMode(Mode.PULL_FROM_END);
        getPullToRefreshListView().setOnRefreshListener(new OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Newer items are requested relative to the first loaded item's id with pact "1";
                // with nothing loaded there is no anchor, so the list is just refreshed.
                if (mObjects != null && mObjects.size() > 0) {
                    QuestionListModel model = (QuestionListModel) mObjects.get(0);
                    pfrom = model.getId();
                    pact = "1";
                    getListData(pact, pfrom);

                } else {
                    sendMessage(REFRESH);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (mObjects != null && mObjects.size() > 0) {
                    // Older items are requested relative to the last loaded item; for example, a
                    // last id of "57" yields "...&pact=2&pfrom=57".
                    QuestionListModel model = (QuestionListModel) mObjects.get(mObjects.size() - 1);
                    pfrom = model.getId();
                    pact = "2";
                    getListData(pact, pfrom);

                } else {
                    sendMessage(REFRESH);
                }
            }
        });
    }

    @Override
    protected boolean isSameObj(Object newObj, Object oldObj) {
        QuestionListModel newModel = (QuestionListModel) newObj;
        QuestionListModel oldModel = (QuestionListModel) oldObj;
        // Two rows count as the same question when their id strings are equal.
        return newModel.getId().equals(oldModel.getId());
    }

    //列表加载
    final void getListData(final String pact_temp, final String pfrom_temp) {
        // The progress indicator appears only for an empty list, so a paging request does not
        // cover rows already shown.
        if (mObjects == null || mObjects.size() <= 0) {
            sendMessage(SHOW_PROGRESS);
        }
        // Plain query string; the initial load gives
        // "myqt=1&myfav=0&quality=0&solved=0&catid=6&pact=&pfrom=".
        final String param = "myqt=" + myqt + "&myfav=" + myfav
                + "&quality=" + quality + "&solved=" + solved + "&catid=" + catid
                + "&pact=" + pact_temp + "&pfrom=" + pfrom_temp;
        Request request = new Request(RequestConstant.getQTListActionUrl(), "post", param) {
            @Override
            protected void onSuccess(Map resultMap) {
                String data = (String) resultMap.get("data");
                // mEntries is replaced only when data is non-empty; otherwise the previous entries
                // stay, but a refresh message is still sent below.
                if (!StringUtils.isNull(data)) {
                    if (mEntries != null) {
                        mEntries.clear();
                    }

                    mEntries = (ArrayList) JsonUtils.bindDataList(data, QuestionListModel.class);
                }
                // The message follows the request's direction: "2" means items appended at the
                // end, "1" means items added at the top, and anything else, such as the initial
                // "", means a plain refresh.
                if ("2".equals(pact_temp)) {
                    sendMessage(REFRESH_UP_SUCCESS);
                } else if ("1".equals(pact_temp)) {
                    sendMessage(REFRESH_DOWN_SUCCESS);
                } else {
                    sendMessage(REFRESH);
                }
                sendMessage(REMOVE_PROGRESS);
            }
        };
        doAsync(request);
    }

    //邀请好友回答问题
    final void doInviteAsk(final String qid, final String fid) {
        // Both ids are required; returning before SHOW_PROGRESS means no REMOVE_PROGRESS is needed
        // on this path.
        if (StringUtils.isNull(fid) || StringUtils.isNull(qid)) {
            ToastUtil.showToast(mContext, "fid==null");
            return;
        }
        sendMessage(SHOW_PROGRESS);
        String param = "qid=" + qid + "&fid=" + fid;
        String postData = "";
        try {
            // The parameters are 3DES-encrypted with Config.RANDOM_KEY; if encryption throws,
            // postData stays "" and the request is still sent.
            postData = DESUtil.des3encrypt(param, Config.RANDOM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }


        QTPostRequest request = new QTPostRequest(RequestConstant.getQTInviteUrl(), postData) {

            @Override
            protected void onFailure(Map errorMap) {
                // Both callbacks remove the progress indicator first, then show the server's "msg"
                // if present, else a generic string resource.
                sendMessage(REMOVE_PROGRESS);
                if (errorMap == null || errorMap.get("msg") == null) {
                    ToastUtil.showToast(mContext, getStringId("qt_string_request_failure"));
                } else {
                    ToastUtil.showToast(mContext, "" + errorMap.get("msg"));
                }

            }

            @Override
            protected void onSuccess(Map resultMap) {
                sendMessage(REMOVE_PROGRESS);
                if (resultMap == null || resultMap.get("msg") == null) {
                    ToastUtil.showToast(mContext, getStringId("qt_string_request_success"));
                } else {
                    ToastUtil.showToast(mContext, "" + resultMap.get("msg"));
                }
            }
        };
        QTRequestExecutor.doAsync(request);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflate only when there is no recycled view; the holder is cached on the view's tag
            // so later reuse skips the findViewById lookups.
            convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_normal2"), null, false);
            viewHolder = new ViewHolder();
            viewHolder.qt_item_img_icon = (ImageView) convertView.findViewById(getId("qt_item_img_icon"));
            viewHolder.qt_item_txt_name = (TextView) convertView.findViewById(getId("qt_item_txt_name"));
            viewHolder.qt_item_btn_func = (Button) convertView.findViewById(getId("qt_item_btn_func"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (mObjects != null && position < mObjects.size()) {
            final QuestionListModel model = (QuestionListModel) mObjects.get(position);
            ImageLoader.getInstance().displayImage(model.getFace_url(), viewHolder.qt_item_img_icon, circularOptions);
            viewHolder.qt_item_txt_name.setSingleLine(false);
            viewHolder.qt_item_txt_name.setText(model.getBody());
            viewHolder.qt_item_btn_func.setVisibility(View.VISIBLE);
            // The question id is stored on the button so the listener reads it from the clicked
            // view, not from a position that recycling may have changed.
            viewHolder.qt_item_btn_func.setTag(model.getId());
            viewHolder.qt_item_btn_func.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View btnView) {
                    String qid = (String) btnView.getTag();
                    // The same uid is the invited friend for every row.
                    doInviteAsk(qid, uid);
                }
            });
        }

        return convertView;
    }

    class ViewHolder {
        ImageView qt_item_img_icon;
        TextView qt_item_txt_name;
        Button qt_item_btn_func;
    }
}
