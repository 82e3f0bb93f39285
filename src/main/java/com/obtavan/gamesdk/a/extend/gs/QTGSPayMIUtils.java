/*
 * Manages one floating ImageView, added through WindowManager, that serves as a pay button, plus a
 * main-looper handler that reveals it. initUI builds the view at zero width and posts SHOW_PAY_UI
 * one second later. UIHandler then moves state from -1 to 0 and calls addUI, which applies the
 * real width. removeUI collapses the width to 0 again, while destroyUI also removes the view and
 * clears wm and mPay so the next initUI rebuilds it. Every field is static, so all callers share
 * the one button.
 */
package com.obtavan.gamesdk.a.extend.gs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gamesalad.common.GSPlayerActivity;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.uupay.QT_UUPayUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

public class QTGSPayMIUtils {
    static final String TAG = "QTGSPayMIUtils";
    /**
     * Application context kept by initUI and read by ShopPayCallback for toasts and by
     * PayClickListener to open the shop; it is null until initUI runs.
     */
    static Context mContext;
    /** 布局管理 */
    private static WindowManager wm = null;
    /** 布局参数 */
    private static WindowManager.LayoutParams params;
    /** 悬浮的支付按钮 */
    private static ImageView mPay = null;
    /** 初始为-1，初始化成功后为0，销毁操作后为-1 */
    static int state = -1;
    static final int STATE_DEFAULT = -1;
    static final int STATE_INITED = 0;
    /** 是否已经移除 */
    private static boolean isRemoved = false;

    /**
     * Replaced in initUI by a third of the horizontal extent (width) and a sixth of the vertical
     * extent (height).
     */
    private static int width = 100;
    private static int height = 100;
    /**
     * Gravity applied when the view is first added; initUI(Context, int) replaces it.
     */
    private static int gravity = Gravity.TOP | Gravity.LEFT;
    /** Ui状态 */
    static final int SHOW_PAY_UI = 20002;
    /**
     * Bound to the main looper, so SHOW_PAY_UI is handled on the UI thread whichever thread posts
     * it.
     */
    private static Handler mHandler = new UIHandler(Looper.getMainLooper());
    /** 显示的时间 ，毫秒 */
    private static final long SHOWTIME = 1000;

    /**
     * Shows the button by restoring params.width. It does nothing until state is 0 and the view
     * exists, and it clears isRemoved so removeUI can hide the button again.
     */
    public static void addUI() {
        LogDebugger.info(TAG, "addUI state = " + state);
        if (state != STATE_INITED || wm == null || mPay == null) {
            return;
        }
        try {
            params.width = width;
            wm.updateViewLayout(mPay, params);
            isRemoved = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses the button, removes its window and drops the references, so the next initUI builds
     * a new view. State always ends at -1, including on the early return.
     */
    public static void destroyUI() {
        LogDebugger.info(TAG, "destroyUI");
        if (state != STATE_INITED || wm == null || mPay == null) {
            state = STATE_DEFAULT;
            return;
        }
        try {
            params.width = 0;
            wm.updateViewLayout(mPay, params);
            wm.removeView(mPay);
            isRemoved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared outside the try, so the next initUI always creates a new view and new window
        // params even if removal threw.
        wm = null;
        mPay = null;
        state = STATE_DEFAULT;
    }

    /**
     * Parses addScore with a 0 fallback ("40" plus "25" gives 65), then finishes
     * GSPlayerActivity.a, starts a new instance of its class from act and finishes act. Does
     * nothing when GSPlayerActivity.a is null; exceptions are printed and swallowed.
     */
    public static void doGSPayResult(Activity act, String money, String addScore) {
        if (GSPlayerActivity.a != null) {
            try {
                String oldScore = GSPlayerActivity.a.a();
                int old = StringUtils.str2Int(oldScore, 0);
                int now = old + StringUtils.str2Int(addScore, 0);
                String xml = String.valueOf(now);

                GSPlayerActivity.a.finish();
                Intent intent = new Intent();
                intent.setClass(act, GSPlayerActivity.a.getClass());
                act.startActivity(intent);
                act.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void initUI(Context context) {
        LogDebugger.info(TAG, "initUI mPay==null" + (mPay == null));

        // The application context is stored, while the view itself is built with the caller's
        // context.
        mContext = context.getApplicationContext();
        // Only the first call, or the first after destroyUI, builds and adds the view; later calls
        // just rebind the listener and repost SHOW_PAY_UI.
        if (mPay == null) {
            mPay = new ImageView(context);
            mPay.setScaleType(ImageView.ScaleType.FIT_XY);
            mPay.setBackgroundColor(Color.parseColor("#00000000"));
            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int shortPx = dm.widthPixels;
            int longPx = dm.heightPixels;
            // Swaps so that shortPx is the larger side in "landscape" and the smaller side
            // otherwise. For example, a 1080x1920 report under "landscape" becomes shortPx 1920
            // and longPx 1080, giving width 640 and height 180.
            if (ObtaVan.QTScreenOrientation.equals("landscape") ? shortPx < longPx : shortPx > longPx) {
                // 横竖互换
                int temp = longPx;
                longPx = shortPx;
                shortPx = temp;
            }
            // 比例缩放
            width = shortPx / 3;
            height = longPx / 6;

            params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示类型,重要
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不能抢占聚焦点
            // Added at zero width, so the button stays invisible until addUI runs from the delayed
            // message.
            params.width = 0;
            params.height = height;

            params.gravity = gravity; // 调整悬浮窗口位置
            params.x = 0;
            params.y = 0;
            // 添加视图
            wm.addView(mPay, params);
        }
        // Set on every call, so the listener is replaced even when the view already exists.
        mPay.setOnClickListener(new PayClickListener());

        // If state is already 0 when this message arrives, UIHandler ignores it, so a repeated
        // initUI does not re-show a button hidden by removeUI.
        sendMessageDelayed(SHOW_PAY_UI, SHOWTIME);// 一秒后显示
        try {
            // QT_UUPayUtils.init runs only when com.blocks.thirdpay.AppConnect can be loaded;
            // otherwise the step is skipped quietly.
            Class.forName("com.blocks.thirdpay.AppConnect");
            QT_UUPayUtils.init(mContext);
        } catch (ClassNotFoundException e) {
            // 未集成UU支付时不处理
        }
    }

    /**
     * Stores gravity in the static field, so it also applies to later initUI(Context) calls, but
     * it only affects a view that has not been added yet.
     */
    public static void initUI(Context context, int gravity) {
        QTGSPayMIUtils.gravity = gravity;
        initUI(context);
    }

    /**
     * Hides the button by collapsing its width while keeping it in the window; skipped when it is
     * already hidden or not initialised.
     */
    public static void removeUI() {
        LogDebugger.info(TAG, "removeUI");
        if (isRemoved || state != STATE_INITED || wm == null || mPay == null) {
            return;
        }
        try {
            params.width = 0;
            wm.updateViewLayout(mPay, params);
            isRemoved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every sendMessage variant posts to the main-looper handler, and UIHandler acts only on
     * SHOW_PAY_UI.
     */
    public static void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    public static void sendMessage(int what, String sendObj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, sendObj));
    }

    public static void sendMessageDelayed(int what, long time) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what), time);
    }

    public static void sendMessageDelayed(int what, String sendObj, long time) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, sendObj), time);
    }
}
