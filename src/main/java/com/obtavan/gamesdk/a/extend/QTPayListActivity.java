/*
 * Loads a product list with ObtaVan.qt_getPayListMsg, lays it out as tappable rows, and turns a
 * tap into a payment. onPrepareData parses the response into mEntries and tip, then posts REFRESH.
 * onRefresh copies mEntries into mObjects and builds the rows through createItem and
 * createObjItem, tagging each clickable plate with its QTPayModel so that onClick can read it
 * back. ObtaVan payment results come back as MSG_PAY_SUCCESS or MSG_PAY_FAILED messages carrying
 * product JSON, and onHandleMessage forwards them to the static mQTPayCallback. The static
 * callback and mode should be set with setQTPayCallback before a product is tapped, because every
 * instance reads them.
 */
package com.obtavan.gamesdk.a.extend;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.gs.ObtaVan4GSUtils;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows the products from qt_getPayListMsg, one per row in portrait and two per row in landscape.
 * A tap either starts a payment through ObtaVan or passes the product to the external callback,
 * depending on isObtaVanPay.
 */
public class QTPayListActivity extends BaseActivity implements View.OnClickListener {
   /**
    * Static and shared by every instance. It receives onQTPayStart when isObtaVanPay is false, and
    * the forwarded success and failure results from onHandleMessage.
    */
   protected static QTPayCallback mQTPayCallback = null;
   protected static boolean isObtaVanPay = true;
   /**
    * Holds the products parsed in onPrepareData. Each successful response replaces the list rather
    * than adding to it.
    */
   protected ArrayList< QTPayModel> mEntries = new ArrayList< QTPayModel>(1);
   /**
    * The copy that onRefresh lays out, refilled from mEntries on each refresh.
    */
   protected ArrayList< QTPayModel> mObjects = new ArrayList< QTPayModel>(1);
   LinearLayout qt_plate_paylist_content;
   TextView qt_txt_paylist_top_tip;
   /**
    * Set from the response's "notice". When it is empty, onRefresh hides the top tip.
    */
   String tip = "";
   /**
    * Memo from the most recent ObtaVan payment callback, passed on as the memo argument when
    * onHandleMessage forwards a result.
    */
   protected String resultMemo = "";
   ImageView qt_img_paylist_close;
   /**
    * Both codes are sent with the result JSON string as msg.obj.
    */
   public final static int MSG_PAY_SUCCESS = 3001;
   public final static int MSG_PAY_FAILED = 3002;
   /**
    * Blocks a second payment while one is still running. Both ObtaVan callbacks clear it, and so
    * does the external-callback path.
    */
   boolean isClicked = false;

   /**
    * Assigned in onCreate and cleared in onDestroy only while it still points to the instance
    * being destroyed, so a newer instance keeps its reference.
    */
   public static QTPayListActivity mQTPayListActivity = null;
   public static QTPayListActivity getInstance() {
      synchronized (QTPayListActivity.class) {
         return mQTPayListActivity;
      }

   }

   public static QTPayCallback getQTPayCallback() {
      return mQTPayCallback;
   }

   /**
    * Unlike the field default of true, this overload sets isObtaVanPay to false. Taps then go to
    * the callback's onQTPayStart instead of a ObtaVan payment.
    */
   public static void setQTPayCallback(QTPayCallback qtPayCallback) {
      setQTPayCallback(qtPayCallback, false);
   }

   /**
    * Both fields are static, so the change also applies to instances created later.
    */
   public static void setQTPayCallback(QTPayCallback qtPayCallback, boolean obtaVanPay) {
      QTPayListActivity.mQTPayCallback = qtPayCallback;
      QTPayListActivity.isObtaVanPay = obtaVanPay;
   }

   /**
    * Builds one portrait row. Any exception, for example a missing layout or view id, yields null,
    * and onRefresh then skips the row.
    */
   protected View createItem(QTPayModel pay) {
      View contentView = null;
      try {
         contentView = mLayoutInflater.inflate(getLayoutId("qtpaylist_item_port"),
               null, false);
         RelativeLayout plate_gspaylist = (RelativeLayout) contentView.findViewById(
               getId("qt_plate_gspaylist_1"));
         View itemView = createObjItem(pay, false);

         if (itemView != null) {
            plate_gspaylist.addView(itemView);
            // The plate carries both the tag and the listener, and onClick identifies the tapped
            // product from that tag.
            plate_gspaylist.setTag(pay);
            plate_gspaylist.setOnClickListener(QTPayListActivity.this);
         } else {
            contentView = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
         contentView = null;
      }

      return contentView;
   }

   /**
    * Builds one landscape row. pay2 is null for the last product when the count is odd, and the
    * second plate then stays empty and unclickable. If the first product's view is null, the whole
    * row is dropped even when pay2 is valid.
    */
   protected View createItem(QTPayModel pay1, QTPayModel pay2) {
      View contentView = null;
      try {
         contentView = mLayoutInflater.inflate(getLayoutId("qtpaylist_item_land"),
               null, false);
         RelativeLayout plate_gspaylist = (RelativeLayout) contentView.findViewById(
               getId("qt_plate_gspaylist_1"));
         RelativeLayout plate_gspaylist2 = (RelativeLayout) contentView.findViewById(
               getId("qt_plate_gspaylist_2"));
         View itemView1 = createObjItem(pay1, true);

         if (itemView1 != null) {
            plate_gspaylist.addView(itemView1);
            plate_gspaylist.setTag(pay1);
            plate_gspaylist.setOnClickListener(QTPayListActivity.this);

            if (pay2 != null) {
               View itemView2 = createObjItem(pay2, true);

               if (itemView2 != null) {
                  plate_gspaylist2.addView(itemView2);
                  plate_gspaylist2.setTag(pay2);
                  plate_gspaylist2.setOnClickListener(QTPayListActivity.this);
               }
            }
         } else {
            contentView = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
         contentView = null;
      }

      return contentView;
   }

   /**
    * small selects the compact layout used for two-per-row landscape rows.
    */
   protected View createObjItem(QTPayModel t, boolean small) {
      View product = null;

      if (small == true) {
         product = mLayoutInflater.inflate(getLayoutId("qt_list_item_normal_small"),
               null, false);
      } else {
         product = mLayoutInflater.inflate(getLayoutId("qt_list_item_normal"),
               null, false);
      }

      ImageView img_item_icon = (ImageView) product.findViewById(getId(
            "qt_img_item_icon"));

      // getPic1_url turns a null URL into "", so the loader never receives null here.
      ImageLoader.getInstance().displayImage(t.getPic1_url(),
         img_item_icon, rectOptions);

      TextView txt_item_title = (TextView) product.findViewById(getId(
            "qt_txt_item_title"));
      txt_item_title.setText(t.getSubject());

      TextView txt_item_subtitle = (TextView) product.findViewById(getId(
            "qt_txt_item_subtitle"));
      txt_item_subtitle.setText(t.getBody());

      Button btn_item_func = (Button) product.findViewById(getId("qt_btn_item_func"));
      // Because the button is not clickable, it does not consume the touch, and the tap reaches
      // the parent plate's listener.
      btn_item_func.setClickable(false);
      // The money string is shown as it is after the currency sign: money "6" displays as "￥6".
      btn_item_func.setText("￥" + t.getMoney());
      btn_item_func.setVisibility(View.VISIBLE);

      return product;
   }

   @Override
   protected void init() {
      super.init();

      qt_plate_paylist_content = (LinearLayout) rootView.findViewById(getId(
            "qt_plate_paylist_content"));
      qt_txt_paylist_top_tip = (TextView) rootView.findViewById(getId(
            "qt_txt_paylist_top_tip"));
      // Stays empty until onRefresh sets the notice.
      qt_txt_paylist_top_tip.setText("");

      qt_img_paylist_close = (ImageView) rootView.findViewById(getId(
            "qt_img_paylist_close"));
      qt_img_paylist_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
               // Restores the flag that onResume cleared before the screen closes. The back key
               // and a failed load do the same.
               ObtaVan.setMIShow(true);
               finish();
            }
         });
   }

   /**
    * Only views tagged with a QTPayModel react. isClicked is set before the payment starts, so
    * further taps are ignored until an ObtaVan callback clears it. In the external-callback path
    * it is cleared at once, so each tap calls onQTPayStart again.
    */
   public void onClick(View v) {
      if ((v.getTag() != null) && (v.getTag() instanceof QTPayModel)) {
         final QTPayModel t = (QTPayModel) v.getTag();

         if ((t != null) && (isClicked == false)) {
            sendMessage(SHOW_PROGRESS);
            isClicked = true;

            if (isObtaVanPay) {
               ObtaVan.qt_payProductByObtaVan(QTPayListActivity.this, t.getName(),
                  new QTPayCallback() {
                     public void onQTPayFailed(Context context,
                           String resultStatus, String memo, String pJsonStr) {
                        isClicked = false;
                        LogDebugger.info("onPayFailed",
                           "resultStatus " + resultStatus + " memo " + memo +
                           " pJsonStr " + pJsonStr);
                        resultMemo = memo;

                        // When ObtaVan returns no JSON, this falls back to the tapped product's
                        // toJsonStr, so msg.obj is never null on this path.
                        if (StringUtils.isNull(pJsonStr)) {
                           pJsonStr = t.toJsonStr();
                        }

                        // The failure path sends REMOVE_PROGRESS here and again in
                        // onHandleMessage. The success path relies on the one in the handler.
                        sendMessage(MSG_PAY_FAILED, pJsonStr);
                        sendMessage(REMOVE_PROGRESS);
                     }

                     public void onQTPayStart(Activity act, String pJsonStr) {
                     }

                     public void onQTPaySuccess(Context context,
                           String resultStatus, String memo, String pJsonStr) {
                        isClicked = false;
                        LogDebugger.info("onPaySuccess",
                           "resultStatus " + resultStatus + " memo " + memo +
                           " pJsonStr " + pJsonStr);
                        resultMemo = memo;

                        if (StringUtils.isNull(pJsonStr)) {
                           pJsonStr = t.toJsonStr();
                        }

                        sendMessage(MSG_PAY_SUCCESS, pJsonStr);
                     }
                  });
            } else {
               if (mQTPayCallback != null) {
                  mQTPayCallback.onQTPayStart(QTPayListActivity.this, t.toJsonStr());
               }

               isClicked = false;
               sendMessage(REMOVE_PROGRESS);
            }
         }
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Both flags and the static instance are set before super.onCreate, so they are already in
      // place while it runs.
      isFullActivity = true;
      isSingleActivity = true;
      mQTPayListActivity = this;
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (mQTPayListActivity == this) {
         mQTPayListActivity = null;
      }
   }

   @Override
   protected void onHandleMessage(Message msg) {
      // The base handler runs first. The cases below handle only the two payment codes.
      super.onHandleMessage(msg);

      switch (msg.what) {
      case MSG_PAY_SUCCESS:
         try {
            ToastUtil.showToast(QTPayListActivity.this, "支付成功");
         } catch (Exception e) {
            e.printStackTrace();
         }

         // If msg.obj is null, no callback is made, but sendMessage(REMOVE_PROGRESS) still runs.
         if (msg.obj != null) {
            String result = (String) msg.obj;
            LogDebugger.info(TAG, "MSG_PAY_SUCCESS  result " + result);

            try {
               // The result JSON is parsed back into a QTPayModel for ObtaVan4GSUtils.paySuccess.
               // A parse failure is caught, so the external callback below still runs.
               QTPayModel pt = (QTPayModel) JsonUtils.bindData(result, QTPayModel.class);

               if (pt != null) {
                  ObtaVan4GSUtils.paySuccess(this, pt);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            if (mQTPayCallback != null) {
               // Success is reported with status "0", and failure below with "-1".
               mQTPayCallback.onQTPaySuccess(QTPayListActivity.this, "0",
                  "" + resultMemo, result);
            }
         }

         sendMessage(REMOVE_PROGRESS);
         break;

      case MSG_PAY_FAILED:

         // The failure is forwarded only when both the result and a callback are present. Progress
         // is removed either way.
         if ((msg.obj != null) && (mQTPayCallback != null)) {
            try {
               String result = (String) msg.obj;

               if (mQTPayCallback != null) {
                  mQTPayCallback.onQTPayFailed(QTPayListActivity.this, "-1",
                     "" + resultMemo, result);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         sendMessage(REMOVE_PROGRESS);
         break;

      default:
         break;
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The flag is restored, and the key is still passed to super, which handles the back action
      // itself.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         ObtaVan.setMIShow(true);
      }

      return super.onKeyDown(keyCode, event);
   }

   /**
    * A null map or a missing code shows a toast and finishes the activity. A non-"0" code only
    * sends REMOVE_PROGRESS, and the list stays as it was.
    */
   @Override
   public void onPrepareData() {
      // Progress is removed first thing in the response callback, whatever the outcome.
      sendMessage(SHOW_PROGRESS);
      ObtaVan.qt_getPayListMsg(QTPayListActivity.this, new QT_RequestCallback() {
            @Override
            public void callback(Map dataMap) {
               sendMessage(REMOVE_PROGRESS);

               // Only a null map or a missing "code" closes the screen. An empty code and any code
               // other than "0" fall through without a toast, a REFRESH or a finish.
               if ((dataMap == null) || (dataMap.get("code") == null)) {
                  ToastUtil.showToast(QTPayListActivity.this,
                     "getPayListMsg error null");
                  ObtaVan.setMIShow(true);
                  finish();
               } else {
                  String code = (String) dataMap.get("code");

                  if (!StringUtils.isNull(code)) {
                     if ("0".equals(code)) {
                        String data = (String) dataMap.get("data");
                        // data is expected to be a JSON string holding "notice" and "products"
                        // keys.
                        tip = JsonUtils.getValue(data, "notice");

                        String products = JsonUtils.getValue(data, "products");

                        if (mEntries != null) {
                           mEntries.clear();
                        }

                        mEntries = (ArrayList< QTPayModel>) JsonUtils.bindDataList(products,
                              QTPayModel.class);

                        // bindDataList may return null. An empty list keeps onRefresh from
                        // dereferencing it and makes it show no rows.
                        if (mEntries == null) {
                           mEntries = new ArrayList< QTPayModel>(1);
                        }

                        sendMessage(REFRESH);
                     }
                  }
               }
            }
         });
   }

   @Override
   protected void onRefresh() {
      super.onRefresh();
      // The old rows are cleared first, so repeated refreshes do not duplicate them.
      qt_plate_paylist_content.removeAllViews();

      if ((mEntries != null) && (mEntries.size() > 0)) {
         if (mObjects == null) {
            mObjects = new ArrayList< QTPayModel>(1);
         }

         mObjects.clear();
         mObjects.addAll(mEntries);
         View itemView;
         int num = mObjects.size();

         for (int i = 0; i < num; i++) {
            // Reset on each pass, so in landscape the odd indices, which are already placed beside
            // the previous product, add no view.
            itemView = null;

            // in landscape each row holds two products
            if (ObtaVan.QTScreenOrientation.equals("landscape")) {
               // With 5 products: i=0 pairs 0 and 1, and i=2 pairs 2 and 3. At i=4, 4+1 > 4, so
               // product 4 gets a row with an empty second slot. Any orientation string other than
               // exactly "landscape" uses the portrait layout.
               if (i % 2 == 0) {
                  if (i + 1 > num - 1) {
                     itemView = createItem(mObjects.get(i), null);
                  } else {
                     itemView = createItem(mObjects.get(i),
                           mObjects.get(i + 1));
                  }
               }
            } else {
               itemView = createItem(mObjects.get(i));
            }

            if (itemView != null) {
               qt_plate_paylist_content.addView(itemView);
            }
         }
      }

      if (!StringUtils.isNull(tip)) {
         qt_txt_paylist_top_tip.setText(tip);
         qt_txt_paylist_top_tip.performClick();
      } else {
         // Nothing in this class sets the tip back to VISIBLE, so once hidden it stays hidden for
         // this instance.
         qt_txt_paylist_top_tip.setVisibility(View.GONE);
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // The flag is cleared while the list is in front and set to true again on close, on back and
      // on a failed load.
      ObtaVan.setMIShow(false);
   }
}
