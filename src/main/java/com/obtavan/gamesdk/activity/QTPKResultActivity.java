/*
 * Displays the result of a single PK match, loaded by the id passed in the Intent. onPrepareData
 * posts the encrypted pkid, decrypts the response into mPKResultModel and sends REFRESH; onRefresh
 * then fills the views that init bound. Clicks close the screen, share the result through two
 * WeChat variants, post a share request guarded by isShared, or restart the challenge with the
 * same opponent and rank. setContentViewSize centres the content panel at two-thirds of the layout
 * size.
 */
package com.obtavan.gamesdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.PKResultModel;
import com.obtavan.gamesdk.model.RankConfigModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.share.ShareApi;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class QTPKResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView qt_img_pk_share1;
    private ImageView qt_img_pk_share2;
    private ImageView qt_img_pk_share3;
    private String pkid = "";//PK的id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate so the base class sees them during creation.
        isSingleActivity = true;
        isFullActivity = true;
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent != null) {
            // If the extra is absent pkid becomes null, and string concatenation later sends
            // "pkid=null".
            pkid = intent.getStringExtra("pkid");
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Views are filled only once a result model has been parsed; before that this refresh only
        // runs the base logic.
        if (mPKResultModel != null) {
            String rid = mPKResultModel.getRid();
            if (!StringUtils.isNull(rid)) {
                // Parses the rank configuration JSON from the SDK config and stops at the first
                // entry whose id equals rid.
                ArrayList<RankConfigModel> rankConfigModels = (ArrayList<RankConfigModel>) JsonUtils.bindDataList(ObtaVan.getSdkConfig(this).getConf3(), RankConfigModel.class);
                if (rankConfigModels != null) {
                    for (int i = 0; i < rankConfigModels.size(); i++) {
                        if (rid.equals(rankConfigModels.get(i).getId())) {
                            String unit = rankConfigModels.get(i).getUnit();
                            break;
                        }
                    }
                }
            }

            String win = mPKResultModel.getResult();
            String winStr = getString(getStringId("qt_string_pk_win"));
            // Only "0" means a loss; any other value, including null, is shown as a win. For
            // example, "1" gives the win text, win icon and a hidden restart button.
            if ("0".equals(win)) {
                winStr = getString(getStringId("qt_string_pk_lost"));
            }
            qt_pk_txt_result.setText(winStr);
            qt_pk_txt_pktime.setText(getString(getStringId("qt_string_pk_use_time")) + mPKResultModel.getPktime());
            ImageLoader.getInstance().displayImage(mPKResultModel.getCuserface(), qt_pk_img_cface, circularOptions);
            ImageLoader.getInstance().displayImage(mPKResultModel.getDuserface(), qt_pk_img_dface, circularOptions);
            // Scores are parsed as HTML so markup sent by the server is rendered.
            qt_pk_txt_cscore.setText(Html.fromHtml(mPKResultModel.getCscore()));
            qt_pk_txt_dscore.setText(Html.fromHtml(mPKResultModel.getDscore()));
            if ("0".equals(win)) {
                qt_btn_pk_restart.setVisibility(View.VISIBLE);
                qt_img_pk_tag.setImageResource(getDrawableId("qt_icon_pk_fail"));
            } else {
                qt_btn_pk_restart.setVisibility(View.GONE);
                qt_img_pk_tag.setImageResource(getDrawableId("qt_icon_pk_win"));
            }
        }
    }

    /**
     * Set before the share request and cleared only on failure, so it blocks double taps while a
     * request is in flight and, after a success, makes later taps show the already-shared toast.
     */
    private boolean isShared = false;//是否已分享

    //分享PK结果
    public void doSharePK(final String shuoshuo, String content) {
        if (isShared) {
            ToastUtil.showToast(this, getStringId("qt_string_shareed"));
            return;
        }

        isShared = true;

        sendMessage(SHOW_PROGRESS);
        // Type is fixed at 0; text and desc are URL-encoded first so '&' or '=' inside them cannot
        // split the parameter string before encryption.
        final String param = "type=" + 0 + "&text=" + EncoderUtil.encode(shuoshuo)
                + "&desc=" + EncoderUtil.encode(content);
        String postData = "";
        try {
            postData = DESUtil.des3encrypt(param, Config.RANDOM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }


        QTPostRequest request = new QTPostRequest(RequestConstant.getPKShareUrl(), postData) {

            @Override
            protected void onFailure(Map errorMap) {
                if (errorMap == null || errorMap.get("msg") == null) {
                    ToastUtil.showToast(QTPKResultActivity.this, ResourceUtil.getStringId(QTPKResultActivity.this, "qt_string_request_failure"));
                } else {
                    ToastUtil.showToast(QTPKResultActivity.this, "" + errorMap.get("msg"));
                }
                // Clearing the flag on failure lets the user retry the share.
                isShared = false;
                sendMessage(REMOVE_PROGRESS);

            }

            @Override
            protected void onSuccess(Map resultMap) {
                if (resultMap == null || resultMap.get("msg") == null) {
                    ToastUtil.showToast(QTPKResultActivity.this, ResourceUtil.getStringId(QTPKResultActivity.this, "qt_string_request_success"));
                } else {
                    ToastUtil.showToast(QTPKResultActivity.this, "" + resultMap.get("msg"));
                }
                sendMessage(REMOVE_PROGRESS);
            }
        };
        QTRequestExecutor.doAsync(request);
    }

    @Override
    protected void init() {
        super.init();

        qt_img_pk_tag = (ImageView) rootView.findViewById(getId("qt_img_pk_tag"));
        qt_pk_close = (ImageView) rootView.findViewById(getId("qt_pk_close"));
        qt_pk_close.setOnClickListener(this);
        qt_img_pk_share1 = (ImageView) rootView.findViewById(getId("qt_img_pk_share1"));
        qt_img_pk_share1.setOnClickListener(this);
        qt_img_pk_share2 = (ImageView) rootView.findViewById(getId("qt_img_pk_share2"));
        qt_img_pk_share2.setOnClickListener(this);
        qt_img_pk_share3 = (ImageView) rootView.findViewById(getId("qt_img_pk_share3"));
        qt_img_pk_share3.setOnClickListener(this);
        qt_pk_txt_result = (TextView) rootView.findViewById(getId("qt_pk_txt_result"));
        qt_pk_txt_pktime = (TextView) rootView.findViewById(getId("qt_pk_txt_pktime"));
        qt_pk_img_cface = (ImageView) rootView.findViewById(getId("qt_pk_img_cface"));
        qt_pk_img_dface = (ImageView) rootView.findViewById(getId("qt_pk_img_dface"));
        qt_pk_txt_cscore = (TextView) rootView.findViewById(getId("qt_pk_txt_cscore"));
        qt_pk_txt_dscore = (TextView) rootView.findViewById(getId("qt_pk_txt_dscore"));
        qt_btn_pk_restart = (Button) rootView.findViewById(getId("qt_btn_pk_restart"));
        qt_btn_pk_restart.setOnClickListener(this);

    }

    private ImageView qt_img_pk_tag;
    private ImageView qt_pk_close;

    private TextView qt_pk_txt_result;
    private TextView qt_pk_txt_pktime;
    private ImageView qt_pk_img_cface;
    private ImageView qt_pk_img_dface;
    private TextView qt_pk_txt_cscore;
    private TextView qt_pk_txt_dscore;
    private Button qt_btn_pk_restart;

    PKResultModel mPKResultModel;

    @Override
    public void onPrepareData() {
        String param = "pkid=" + pkid;
        String postData = "";
        try {
            // If encryption throws, postData stays "" and the request is still sent.
            postData = DESUtil.des3encrypt(param, Config.RANDOM_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Request request = new Request(RequestConstant.getPkResultUrl(), "post", postData) {
            @Override
            protected void onSuccess(Map resultMap) {
                String data = (String) resultMap.get("data");
                try {
                    // The response data is itself encrypted; if decryption throws, the empty catch
                    // leaves the raw value in data and it is parsed as it is.
                    data = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                } catch (Exception e) {
                }
                if (!StringUtils.isNull(data)) {
                    mPKResultModel = (PKResultModel) JsonUtils.bindData(data, PKResultModel.class);
                    // REFRESH, and so onRefresh, runs only when data is non-empty, while the
                    // progress indicator is removed in every case.
                    sendMessage(REFRESH);
                }
                sendMessage(REMOVE_PROGRESS);
            }
        };
        //异步请求
        doAsync(request);
    }

    //消息处理：UI相关业务
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case REFRESH://获取到数据
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // View ids are resolved by name at runtime through getId, so they are not compile-time
        // constants and an if-chain replaces a switch.
        if (vId == getId("qt_pk_close")) {//1.关闭
            finish();
        } else if (vId == getId("qt_img_pk_share1")) {//分享到微信
            if (mPKResultModel != null) {
                ShareApi shareApi = new ShareApi(this);
                String pkurl_wx = StringUtils.getUrlWithSuffix(this, mPKResultModel.getPkurl_wx());
                shareApi.wxShare("", mPKResultModel.getPktext() + "", "", pkurl_wx, false);
            }
        } else if (vId == getId("qt_img_pk_share2")) {//分享到微信
            if (mPKResultModel != null) {
                ShareApi shareApi = new ShareApi(this);
                String pkurl_wx = StringUtils.getUrlWithSuffix(this, mPKResultModel.getPkurl_wx());
                // Same as the first WeChat share except that the final argument is true.
                shareApi.wxShare("", mPKResultModel.getPktext() + "", "", pkurl_wx, true);
            }
        } else if (vId == getId("qt_img_pk_share3")) {//分享PK结果
            if (mPKResultModel != null) {
                // Unlike the WeChat buttons, this one posts through doSharePK and is therefore
                // subject to its isShared guard.
                doSharePK(mPKResultModel.getPktext(), mPKResultModel.getPkdesc());
            }
        } else if (vId == getId("qt_btn_pk_restart")) {//重新挑战
            if (mPKResultModel != null) {
                // Restarts against the same opponent uid and rank id taken from the loaded result.
                doShowPK(mPKResultModel.getUid(), mPKResultModel.getRid());
            }
        }
    }

    @Override
    protected void setContentViewSize() {
        qt_plate_content = (LinearLayout) findViewById(getId("qt_plate_content"));
        // Multiplication comes before integer division; for example, a 1080 by 1920 layout gives a
        // 720 by 1280 panel centred in its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ObtaVan.layoutW * 2 / 3, ObtaVan.layoutH * 2 / 3);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        qt_plate_content.setLayoutParams(params);
    }
}
