/*
 * First demo screen for the SDK. onCreate turns on debug logging, builds the overlay UI, sets the
 * layout, registers the game and sets the initial tab and game area. Its buttons open the pay
 * screen, save the input text as game data, or load saved data and show it in a toast. A tap on
 * the panel moves to QTDemoActivity1 and closes this screen. The overlay UI is removed in onPause
 * and added back in onResume, and the social view is closed in onDestroy.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.gs.QTGSPayMIUtils;
import com.obtavan.gamesdk.a.extend.gs.ObtaVan4GSUtils;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.util.DateFormatUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;

public class QTDemoActivity0 extends Activity implements View.OnClickListener{

	Button qt_btn_go_pay;
	EditText qt_edit_scroe;
	
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	protected int getId(String strId)
    {
    	return ResourceUtil.getId(this, strId);
    }
    protected int getLayoutId(String strId)
    {
    	return ResourceUtil.getLayoutId(this, strId);
    }
    protected int getStyleId(String strId)
    {
    	return ResourceUtil.getStyleId(this, strId);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Config.showDebugLog = true;
		
		// The overlay is set up before setContentView; onResume and onPause later add and remove
		// it.
		QTGSPayMIUtils.initUI(this);
		
		this.setContentView(getLayoutId("qt_demolayout0"));
		
		// The SDK is registered before any of the save, load or area calls below use it.
		ObtaVan.registerGame(this,"10000","portrait",true);

		ObtaVan.qt_setMIInitTab("tab3");

        RelativeLayout rl = (RelativeLayout)this.findViewById(getId("qt_plate_demo0"));
    	
        qt_btn_go_pay = (Button)this.findViewById(getId("qt_btn_go_pay"));
        qt_edit_scroe = (EditText)this.findViewById(getId("qt_edit_scroe"));

        // Opens the pay demo on top of this screen, which stays on the back stack.
        qt_btn_go_pay.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QTDemoActivity0.this,QTDemoActivityPay.class);
				
				QTDemoActivity0.this.startActivity(intent);
			}
        	
        });
        
        Button qt_btn_play1 = (Button)this.findViewById(getId("qt_btn_play1"));
    	
        qt_btn_play1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
        	
        });
        
      
        rl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// finish() is called after starting the next screen, so Back from QTDemoActivity1
				// does not return here.
				Intent intent = new Intent(QTDemoActivity0.this,QTDemoActivity1.class);
				
				QTDemoActivity0.this.startActivity(intent);
				
				QTDemoActivity0.this.finish();
			}
        	
        });
        
        Button qt_btn_up1= (Button)this.findViewById(getId("qt_btn_up1"));
        
        // 保存输入框中的数据
        qt_btn_up1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String score = qt_edit_scroe.getText().toString();
				ObtaVan.qt_GameSaveData(QTDemoActivity0.this, new QT_RequestCallback(){

					@Override
					public void callback(Map map) {
					}
					
				},score);
			}
        	
        });
        
        Button qt_btn_up2= (Button)this.findViewById(getId("qt_btn_up2"));
        qt_btn_up2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String score = qt_edit_scroe.getText().toString();
				ObtaVan.qt_GameLoadData(QTDemoActivity0.this, new QT_RequestCallback(){

					@Override
					public void callback(Map map) {
						// The result is shown only when the map has a code equal to "0". Any other
						// result is dropped silently.
						if(map!=null&&map.get("code")!=null)
						if("0".equals(map.get("code")))
						{
							String gid = (String)map.get("gid");
							String uid = (String)map.get("uid");
							String data = (String)map.get("data");
							// dtime is read as seconds and multiplied by 1000 to get milliseconds
							// for the formatter. For example, "86400" becomes 86400000, one day
							// after the epoch. A missing or unparsable dtime falls back to 0,
							// which is the epoch itself.
							String dt = DateFormatUtils.getDateStr("yyyy:MM:dd",StringUtils.str2Long((String)map.get("dtime"),0L)*1000L);
							ToastUtil.showToast(QTDemoActivity0.this, "gid= " + gid+" "+"uid= " + uid+" "+"data= " + data+" "+"dtime = " + dt);
						}
					}
					
				});
			}
        	
        });
        
        LogDebugger.info("time", "time " + System.currentTimeMillis());
        
        ObtaVan.qt_setGameArea("1");
	}

	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    ObtaVan.qt_closeSNS();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    
	    QTGSPayMIUtils.removeUI();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    QTGSPayMIUtils.addUI();
	    
	}
	
	@Override
	public void onClick(View v) 
	{
		int vid = v.getId();
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the SDK's exit prompt instead. Returning true consumes the key, so the
		// default finish does not run.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			ObtaVan4GSUtils.showOut(this);
			
			return true;
		}
		
		
		return super.onKeyDown(keyCode, event);
	}

	int index = 0;
	int[] result = new int[10];
	float[] winr = new float[10];
	
	
}
