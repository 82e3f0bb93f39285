/*
 * Wraps the AppConnect payment library. init registers the app key and channel id once per
 * context, and qt_uupay checks the amount, builds a timestamped order and hands it to
 * AppConnect.pay with a MyFeeCallBack that reports back to the caller. stop finalizes the same
 * AppConnect instance. The keys, URLs and display defaults are shared static fields read by every
 * call.
 */
package com.obtavan.gamesdk.a.extend.uupay;

import android.app.Activity;
import android.content.Context;

import com.blocks.thirdpay.AppConnect;
import com.blocks.thirdpay.type.FeeType;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QT_UUPayUtils {

	public static final String AppConnectClass = "com.blocks.thirdpay.AppConnect";
	
	private static final String ChannelId = "uucun-market";
	

	private static int feeType = FeeType.FEE_TYPE_REGEDIT;

	// 以下信息可选
	private static String encryptKey = "YOUR_ENCRYPT_KEY";// 加密密串
	private static String appKey = "YOUR_APP_KEY";
	
	
	private static String appName = "战斗喵星人";
	private static String orderId = "1200";
	private static String money = "100";
	private static String merUrl = "http://www.baidu.com";
	private static String bgRetUrl = null;
	private static String uupayPassId;
	private static String cpUserId;
	
	private static String virtualMoneyOneYuan =  "100";
	private static String virtualMoneyName = "元宝";// 价格单位
	
	
	/**
	 * Any exception from getInstance or initSdk is printed and swallowed, so callers get no sign
	 * that setup failed.
	 */
	public static void init(Context _context) {
		
		try{
			
			AppConnect appC = AppConnect.getInstance(_context); // 传自己的appKey和渠道channelid
																// SDK初始化
			appC.initSdk(appKey, ChannelId);
			
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void qt_uupay(Activity context,String uid,String productName,String payString,String orderID,String gameSeverID,String roleName,
			QTPayCallback mQTPayCallback){
		
		try{
			// A value that does not parse falls back to 0 and is then rejected below along with
			// negative amounts.
			int i = StringUtils.str2Int(payString, 0);
			if(i<=0)
			{
				ToastUtil.showToast(context, "error money " + i);
				// Reports failure with status "-1" before any order is built; the library is never
				// called for a rejected amount.
				mQTPayCallback.onQTPayFailed(context, "-1", "error money ", "");
				return;
			}
			// The caller's orderID becomes extInfo, so it comes back unchanged in both success and
			// failure callbacks.
			MyFeeCallBack feeCB = new MyFeeCallBack(context, mQTPayCallback,orderID);
			
			
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String ordertime = formatter.format(date);
			// The order number is the current time in milliseconds as a decimal string.
			String orderNo = ""+System.currentTimeMillis();
			
			String _virtualMoneyOneYuan = 	virtualMoneyOneYuan;
			if(StringUtils.isNull(gameSeverID))
			{
				// An empty server id falls back to "100", which Integer.valueOf below parses. A
				// non-numeric id throws there, the outer catch prints it, and no callback fires.
				gameSeverID = _virtualMoneyOneYuan;
			}
			
			String _virtualMoneyName = 	virtualMoneyName;
			if(StringUtils.isNull(roleName))
			{
				roleName = _virtualMoneyName;
			}
			AppConnect.getInstance(context).pay(uid, appKey, encryptKey, String.valueOf(i), merUrl,
					bgRetUrl , Integer.valueOf(gameSeverID),
					roleName, productName,
					Integer.valueOf("1"), orderNo,
					ordertime,
					null, feeCB);
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	
	public static void stop(Context _context)
	{
		AppConnect.getInstance(_context).finalize();
	}

	
}
