package com.obtavan.gamesdk.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/** An on/off button of the top bar: a tap toggles it; green with the on text, grey with the off text. */
public class QTSwitchButton extends CompoundButton {
	private String textOn, textOff;

	public QTSwitchButton(Context context) {
		this(context, null);
	}

	public QTSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(0xffffffff);
		setChecked(isChecked());
	}

	public void setTextOnAndOff(String on, String off) {
		textOn = on;
		textOff = off;
		setChecked(isChecked());
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		GradientDrawable track = new GradientDrawable();
		track.setCornerRadius(100);
		track.setColor(checked ? 0xff4cae4c : 0xff9e9e9e);
		setBackground(track);
		setText(checked ? textOn : textOff);
	}
}
