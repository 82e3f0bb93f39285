/*
 * Second demo screen. One button opens the SDK's social community with qt_openSNS, and a tap on
 * the panel starts QTDemoActivity2.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.util.ResourceUtil;

public class QTDemoActivity1 extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(this, "qt_demolayout1"));
		
		// 打开手机社区
		View btn_demo1 = this.findViewById(ResourceUtil.getId(this, "qt_btn_demo1"));
		
		btn_demo1.setOnClickListener(new View.OnClickListener(){
			 
			@Override
			public void onClick(View v) {
				ObtaVan.qt_openSNS(QTDemoActivity1.this);
			}
			}
		);

        RelativeLayout rl = (RelativeLayout)this.findViewById(ResourceUtil.getId(this, "qt_plate_demo1"));

        rl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QTDemoActivity1.this,QTDemoActivity2.class);
				
				// Unlike QTDemoActivity0, this screen does not call finish, so Back from the next
				// screen returns here.
				QTDemoActivity1.this.startActivity(intent);
			}
        	
        });
	}
	
}
