package com.obtavan.gamesdk.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A number between a minimum and a maximum, shown between a "+" and a "-" button that step it by
 * one, wrapping round past either end. Only those taps tell the OnValueChangeListener;
 * setValue() does not.
 */
public class QTNumberPicker extends LinearLayout {

	public interface Formatter {
		String format(int value);
	}

	public interface OnValueChangeListener {
		void onValueChange(QTNumberPicker picker, int oldVal, int newVal);
	}

	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	private final TextView input;
	private int minValue, maxValue, value;
	private String[] displayedValues;
	private Formatter formatter;
	private OnValueChangeListener listener;

	public QTNumberPicker(Context context) {
		this(context, null);
	}

	public QTNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		addView(button("+", 1));
		input = new TextView(context);
		input.setGravity(Gravity.CENTER);
		addView(input);
		addView(button("-", -1));
		setValue(0);
	}

	private Button button(String label, final int delta) {
		Button b = new Button(getContext());
		b.setText(label);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int old = value;
				int next = value + delta;
				setValue(next > maxValue ? minValue : next < minValue ? maxValue : next);
				if (listener != null && old != value) {
					listener.onValueChange(QTNumberPicker.this, old, value);
				}
			}
		});
		return b;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		maxValue = Math.max(maxValue, minValue);
		setValue(value);
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		minValue = Math.min(minValue, maxValue);
		setValue(value);
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
		setValue(value);
	}

	/** Texts shown instead of the numbers, the first one for the minimum. */
	public void setDisplayedValues(String[] displayedValues) {
		this.displayedValues = displayedValues;
		setValue(value);
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		this.listener = listener;
	}

	public void setValue(int value) {
		this.value = Math.max(minValue, Math.min(maxValue, value));
		int i = this.value - minValue;
		input.setText(displayedValues != null && i < displayedValues.length ? displayedValues[i]
				: formatter != null ? formatter.format(this.value) : String.valueOf(this.value));
	}

	public int getValue() {
		return value;
	}
}
