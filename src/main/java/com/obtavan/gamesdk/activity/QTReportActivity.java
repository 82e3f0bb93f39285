/*
 * Shows a list of report categories, read from the "report" field of the SDK config's conf0 JSON,
 * lets the user toggle them, and posts a report when the top-bar action is tapped. The whole
 * selection lives in one string, currentId, where each chosen id is wrapped as "###id###" and
 * appended. getItemView reads that string to draw the selected or unselected icons, and
 * onItemClick edits it and then asks for a list refresh. doReport takes the first id from it,
 * builds a payload with the target extras from the launching intent, encrypts it with DESUtil and
 * sends it asynchronously.
 */
package com.obtavan.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshActivity;
import com.obtavan.gamesdk.model.ReportModel;
import com.obtavan.gamesdk.model.SdkConfigModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Map;

public class QTReportActivity extends BasePullToRefreshActivity {
    /**
     * Chosen ids, each wrapped in "###" delimiters and concatenated; an empty string means nothing
     * is selected.
     */
    private String currentId = "";
    private String targetid = "";
    private String targetvalue = "";

    SdkConfigModel mSdkConfigModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFullActivity = true;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves the field null, which string concatenation later writes into
            // the payload as the text "null".
            targetid = intent.getStringExtra("targetid");
            targetvalue = intent.getStringExtra("targetvalue");
        }
        // Pull-to-refresh is switched off, because the list is filled once from the stored config
        // and not from a reload.
        getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mSdkConfigModel = ObtaVan.getSdkConfig(this);
        String tempConfig = mSdkConfigModel.getConf0();
        String strReportList = JsonUtils.getValue(tempConfig, "report");
        // Old entries are cleared first, so if the config has no "report" value the list stays
        // empty.
        if (mEntries != null) {
            mEntries.clear();
        }
        if (!StringUtils.isNull(strReportList)) {
            mEntries = (ArrayList) JsonUtils.bindDataList(strReportList, ReportModel.class);
            if (mEntries != null && mEntries.size() > 0) {
                // The first category starts out selected, so before any tap currentId is
                // "###<first id>###".
                ReportModel tempModel = (ReportModel) mEntries.get(0);
                currentId = "###" + tempModel.getId() + "###";
            }
        }
        sendMessage(REFRESH);
    }


    public void onRefreshTopbar() {
        setTopbarImgBack();
        setTopbarTitle(getString(getStringId("qt_string_report")));
        // The top-bar action, labelled with the complete-setting string, is what submits the
        // report.
        setTopbarFunc(getString(getStringId("qt_string_complete_setting")), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReport();
            }
        });
    }

    @Override
    public void onPrepareData() {

    }

    /**
     *   PullToRefresh列表条目
     * @param position 条目索引
     * @param view     条目控件
     * @param parent   父容器
     * @return 条目控件
     */
    protected View getItemView(int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        if (view == null) {
            view = mLayoutInflater.inflate(getLayoutId("qt_list_item_normal"), null, false);
            vh = new ViewHolder();
            vh.qt_img_item_icon = (ImageView) view.findViewById(getId("qt_img_item_icon"));
            vh.qt_item_img_flag = (ImageView) view.findViewById(getId("qt_item_img_flag"));
            vh.qt_img_item_icon.setVisibility(View.GONE);
            vh.qt_item_img_flag.setVisibility(View.GONE);
            vh.qt_txt_item_title2 = (TextView) view.findViewById(getId("qt_txt_item_title2"));
            vh.qt_img_item_func = (ImageView) view.findViewById(getId("qt_img_item_func"));
            vh.qt_txt_item_title2.setVisibility(View.VISIBLE);
            vh.qt_img_item_func.setVisibility(View.VISIBLE);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // The bounds check skips binding when the position is past the current data, leaving the
        // recycled row as it was.
        if (mObjects != null && position < mObjects.size()) {
            ReportModel tempObj = (ReportModel) mObjects.get(position);
            vh.qt_txt_item_title2.setText(tempObj.getName());
            // The delimiters keep matches exact. With currentId "###11###", id 1 becomes
            // "###1###", which is not found, so row 1 shows the unselected icon.
            String strCategoryId = "###" + tempObj.getId() + "###";
            if (currentId.indexOf(strCategoryId) >= 0) {
                vh.qt_img_item_func.setImageResource(getDrawableId("qt_icon_selected"));
            } else {
                vh.qt_img_item_func.setImageResource(getDrawableId("qt_icon_unselected"));
            }
        }
        return view;
    }

    /**
     * Returns false for every pair, so no two items are ever treated as the same object.
     */
    protected boolean isSameObj(Object a, Object b) {
        return false;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift the click position, so their count is subtracted before indexing
        // mObjects.
        int headerViewCount = getListView().getHeaderViewsCount();
        if (mObjects != null && position - headerViewCount < mObjects.size()) {
            ReportModel tempObj = (ReportModel) mObjects.get(position - headerViewCount);
            String strCategoryId = "###" + tempObj.getId() + "###";
            // A tap toggles the row. Starting from "###3###", tapping 5 gives "###3######5###",
            // and tapping 3 again gives "###5###".
            if (currentId.indexOf(strCategoryId) >= 0) {
                currentId = currentId.replace(strCategoryId, "");
            } else {
                currentId += strCategoryId;
            }
            sendMessage(REFRESH_LIST);
        }
    }

    final void doReport() {
        // If every row has been deselected, currentId is empty and only a toast is shown.
        if (StringUtils.isNull(currentId)) {
            ToastUtil.showToast(mContext, getString(getStringId("qt_string_report_type_empty")));
        } else {
            // A limit of -1 keeps empty pieces, so "###3######5###" splits into "", "3", "", "5"
            // and "". The loop below skips the empty ones and sends 3. Only one category is ever
            // sent, even when several are selected.
            String[] tempSelectIds = currentId.split("###", -1);
            String strCategoryId = "";
            if (tempSelectIds != null && tempSelectIds.length > 0) {
                // 取第一个非空的分类ID
                for (int tempIndex = 0; tempIndex < tempSelectIds.length; tempIndex++) {
                    if (!StringUtils.isNull(tempSelectIds[tempIndex])) {
                        strCategoryId = tempSelectIds[tempIndex];
                        break;
                    }
                }
                sendMessage(SHOW_PROGRESS);
                // The values are joined as key=value pairs without URL encoding.
                String requestData = "catid=" + strCategoryId + "&targetid=" + targetid + "&targetvalue=" + targetvalue;
                String enCodeValue = "";
                try {
                    // If encryption throws, the stack trace is printed and the request is still
                    // sent with the empty string.
                    enCodeValue = DESUtil.des3encrypt(requestData, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                QTPostRequest postRequest = new QTPostRequest(RequestConstant.getReportUrl(), enCodeValue) {
                    // The server's msg is preferred over the default success text, and doBack
                    // follows only on success.
                    protected void onSuccess(Map map) {
                        sendMessage(REMOVE_PROGRESS);
                        if (map != null && map.get("msg") != null) {
                            ToastUtil.showToast(mContext, "" + map.get("msg"));
                        } else {
                            ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_success"));
                        }
                        doBack();
                    }

                    // Failure does not call doBack, so the user stays on the list with the
                    // selection intact and can retry.
                    protected void onFailure(Map map) {
                        sendMessage(REMOVE_PROGRESS);
                        if (map != null && map.get("msg") != null) {
                            ToastUtil.showToast(mContext, "" + map.get("msg"));
                        } else {
                            ToastUtil.showToast(mContext, ResourceUtil.getStringId(mContext, "qt_string_request_failure"));
                        }
                    }
                };
                QTRequestExecutor.doAsync(postRequest);
                return;
            }
            // Reached only when the split returns no pieces at all.
            ToastUtil.showToast(mContext, getString(getStringId("qt_string_report_type_empty")));
        }
    }

    /**
     * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView qt_img_item_icon;
        ImageView qt_item_img_flag;
        TextView qt_txt_item_title2;
        ImageView qt_img_item_func;
    }
}
