/*
 * Payment demo screen. onCreate sets the layout, wires the pay button to doPay2, and runs
 * QT_UUPayUtils.init so the AppConnect library is ready. doPay2 opens the SDK shop. doPay pays for
 * a product by id, and doPay3 pays with an explicit order id, product id, amount and description.
 * In all three, each QTPayCallback logs the status, message and extras, then shows the message in
 * a toast.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.uupay.QT_UUPayUtils;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

public class QTDemoActivityPay extends Activity{

	
	Button qt_btn_pay;
	
	private void doPay()
	{
		// Only the product id "game1.rmb.3" is passed, with no order or amount, and onQTPayStart
		// does nothing here.
		ObtaVan.qt_payProductByObtaVan(this, "game1.rmb.3",new QTPayCallback() {
			
			@Override
			public void onQTPayStart(Activity context, String mark) {
			}
			
			@Override
			public void onQTPaySuccess(Context context, String status, String msg, String extras) {
				LogDebugger.info("onPaySuccess", "code "+status+" msg "+msg+" data "+extras);
				ToastUtil.showToast(QTDemoActivityPay.this, msg);
			}
			
			@Override
			public void onQTPayFailed(Context context, String status, String msg, String extras) {
				LogDebugger.info("onPayFailed", "code "+status+" msg "+msg+" data "+extras);
				ToastUtil.showToast(QTDemoActivityPay.this, msg);
			}
		});
	}

	
	final void doPay2()
	{
		
		// onQTPayStart toasts the mark it receives, so the start of a purchase is visible as well
		// as its result. The trailing false is passed to qt_openShop unchanged.
		ObtaVan.qt_openShop(this, new QTPayCallback() {
			
			@Override
			public void onQTPayStart(Activity context, String mark) {
				ToastUtil.showToast(QTDemoActivityPay.this, "onQTPayStart "+ mark);
			}
			
			@Override
			public void onQTPaySuccess(Context context, String status, String msg, String extras) {
				LogDebugger.info("onPaySuccess", "code "+status+" msg "+msg+" data "+extras);
				ToastUtil.showToast(QTDemoActivityPay.this, msg);
			}
			
			@Override
			public void onQTPayFailed(Context context, String status, String msg, String extras) {
				LogDebugger.info("onPayFailed", "code "+status+" msg "+msg+" data "+extras);
				ToastUtil.showToast(QTDemoActivityPay.this, msg);
			}
		},false);
		
		
	}
	private void doPay3()
	{
	    // Arguments in order: order id, product id, amount "0.01" as a string, and the description
	    // "test".
	    ObtaVan.qt_payProductByObtaVan(this, "order123456", "product123456", "0.01", "test", new QTPayCallback() {
			
			@Override
			public void onQTPayStart(Activity context, String mark) {
				
			}
			
			@Override
			public void onQTPaySuccess(Context context, String status, String msg, String extras) {
				LogDebugger.info("onPaySuccess", "code "+status+" msg "+msg+" data "+extras);
				ToastUtil.showToast(QTDemoActivityPay.this, msg);
			}
			
			@Override
			public void onQTPayFailed(Context context, String status, String msg, String extras) {
				LogDebugger.info("onPayFailed", "code "+status+" msg "+msg+" data "+extras);
				ToastUtil.showToast(QTDemoActivityPay.this, msg);
			}
		});
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(this, "qt_demolayoutpay"));
		
		qt_btn_pay = (Button)this.findViewById(ResourceUtil.getId(this, "qt_btn_pay"));
		
		qt_btn_pay.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The button triggers only doPay2, the shop flow.
				doPay2();
			}
			
		});
		
		
		// init runs after the layout is set. Its failures are printed and swallowed inside init,
		// so onCreate always completes.
		QT_UUPayUtils.init(this);
	}
	
}
