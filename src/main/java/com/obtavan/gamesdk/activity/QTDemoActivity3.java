/*
 * Score demo. onCreate picks a random score from 0 to 19 and shows it, and each tap on the panel
 * uploads that score through qt_updateScore. The result is reported in a toast.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;
import java.util.Random;

public class QTDemoActivity3 extends Activity{

	/**
	 * The 1000 default is replaced in onCreate before the panel listener exists, so an upload
	 * never sends it.
	 */
	int randNum = 1000;
	
	TextView qt_txt_score;

	final void updateScore() {
		// ids and vals are matched by position: both entries "2" and "4" get the same score. For a
		// roll of 7, both send "7".
		String[] ids = {"2","4"};
		
		String[] vals = {""+randNum,""+randNum};
		
		
		ObtaVan.qt_updateScore(this,new QT_RequestCallback(){

			@Override
			public void callback(Map map) {
				// A code of "0" means success. Any other code shows the returned msg, and a null
				// map or missing code shows a generic failure.
				if(map!=null&&map.get("code")!=null)
				{
					String code = (String)map.get("code");
					String msg = (String)map.get("msg");
					if("0".equals(code))
					{
						
						ToastUtil.showToast(QTDemoActivity3.this, "分数已经上传");
					}
					else{
						ToastUtil.showToast(QTDemoActivity3.this, "分数上传失败 "+msg);
					}
				}
				else
				{
					ToastUtil.showToast(QTDemoActivity3.this, "分数上传失败");
				}
			}
			
		}, ids, vals);
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getLayoutId(this, "qt_demolayout3"));
		
		Random random = new Random();
		// 返回[0,20)集合中的整数，注意不包括20
		randNum = random.nextInt(20);
		
		qt_txt_score = (TextView)this.findViewById(ResourceUtil.getId(this, "qt_txt_score"));
		
		qt_txt_score.setText(""+randNum);
		
        RelativeLayout rl = (RelativeLayout)this.findViewById(ResourceUtil.getId(this, "qt_plate_demo3"));

        rl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				updateScore();
			}
        	
        });
	}
	
}
