/*
 * Third demo screen, which only forwards a tap on its panel to QTDemoActivity3.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obtavan.gamesdk.util.ResourceUtil;

public class QTDemoActivity2 extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(this, "qt_demolayout2"));
		
        RelativeLayout rl = (RelativeLayout)this.findViewById(ResourceUtil.getId(this, "qt_plate_demo2"));

        rl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each tap starts a new QTDemoActivity3 on top, so repeated taps stack several of
				// them.
				Intent intent = new Intent(QTDemoActivity2.this,QTDemoActivity3.class);
				
				QTDemoActivity2.this.startActivity(intent);
			}
        	
        });
	}
	
}
