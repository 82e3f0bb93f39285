/*
 * Android date picker made of three number pickers for day, month and year, all kept in step with
 * one Calendar. Each picker's listener moves that Calendar, then updateDate writes it back into
 * all three pickers, sizes the day range to the current month and tells any OnDateChangeListener.
 * getDate reads the pickers, while getDay, getMonth and getYear read the Calendar.
 */
package com.obtavan.gamesdk.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obtavan.gamesdk.util.ResourceUtil;

import java.util.Calendar;

public class QTDatePicker extends FrameLayout {

	private QTNumberPicker mDayPicker;
	private QTNumberPicker mMonthPicker;
	private QTNumberPicker mYearPicker;
	
	/**
	 * Single source of truth for the date; every listener change and setCalendar go through it.
	 */
	Calendar mCalendar;
	
	private Context mContext;
	private OnDateChangeListener mOnDateChangeListener;
	private String[] mMonthDisplay;
	
	public QTDatePicker(Context context) {
		this(context, null);
	}

	public QTDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mCalendar = Calendar.getInstance();
		initMonthDisplay(context);
		
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceUtil.getLayoutId(context, "qt_date_picker"), this,
				true);

		mDayPicker = (QTNumberPicker) findViewById(ResourceUtil.getId(context, "qt_date_day"));
		mMonthPicker = (QTNumberPicker) findViewById(ResourceUtil.getId(context, "qt_date_month"));
		mYearPicker = (QTNumberPicker) findViewById(ResourceUtil.getId(context, "qt_date_year"));

		mDayPicker.setMinValue(1);
		mDayPicker.setMaxValue(31);
		mDayPicker.setFormatter(QTNumberPicker.TWO_DIGIT_FORMATTER);
		mMonthPicker.setMinValue(0);
		mMonthPicker.setMaxValue(11);
		mMonthPicker.setDisplayedValues(mMonthDisplay);
		// Year range is fixed at construction from the calendar's year Y, giving Y-100 through Y.
		mYearPicker.setMinValue(mCalendar.get(Calendar.YEAR) - 100);
		mYearPicker.setMaxValue(mCalendar.get(Calendar.YEAR));
		
		mMonthPicker.setOnValueChangedListener(new QTNumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(QTNumberPicker picker, int oldVal, int newVal) {
				// Adding the difference moves only by the months picked, for example from month 2
				// to 5 adds 3; since both lie in 0..11 the year stays the same.
				mCalendar.add(Calendar.MONTH, newVal - mCalendar.get(Calendar.MONTH));
				updateDate();
			}
		});
		
		mDayPicker.setOnValueChangedListener(new QTNumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(QTNumberPicker picker, int oldVal, int newVal) {
				// Setting the day directly is in range because updateDate keeps the day picker's
				// maximum equal to the month's actual length.
				mCalendar.set(Calendar.DAY_OF_MONTH, newVal);
				updateDate();
			}
		});
		
		mYearPicker.setOnValueChangedListener(new QTNumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(QTNumberPicker picker, int oldVal, int newVal) {
				mCalendar.add(Calendar.YEAR, newVal - mCalendar.get(Calendar.YEAR));
				updateDate();
			}
		});
		
		updateDate();
	}
	
	private void initMonthDisplay(Context context) {
		mMonthDisplay = context.getResources().getStringArray(ResourceUtil.getArrayId(context, "qt_arrays_month"));
	}

	final void updateDate() {
		System.out.println("YEAR: " + mCalendar.get(Calendar.YEAR) + "Month: " + mCalendar.get(Calendar.MONTH) + " Max: " + mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The month and year listeners go through Calendar.add, which keeps the month picked and
		// pins the day to its last: day 31 followed by a change to a 30-day month gives day 30.
		mDayPicker.setMinValue(mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		// The range is reset before the values are pushed, so the day written next lies inside the
		// new range.
		mDayPicker.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		mDayPicker.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
		mMonthPicker.setValue(mCalendar.get(Calendar.MONTH));
		mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
		
		if (mOnDateChangeListener != null) mOnDateChangeListener.onDateChange(mCalendar);
	}

	public String getDate() {
		// The month picker is zero-based, so one is added: month value 2 and day 7 give
		// "year-3-7", with no zero padding.
		return mYearPicker.getValue() + "-" + (mMonthPicker.getValue() + 1)
				+ "-" + mDayPicker.getValue();
	}
	
	public int getDay() {
		return mCalendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getMonth() {
		return mCalendar.get(Calendar.MONTH);
	}
	
	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}
	
	/**
	 * The Calendar is kept by reference, so later picker changes modify the caller's object; the
	 * year range set in the constructor is not recomputed.
	 */
	public void setCalendar(Calendar calendar) {
		mCalendar = calendar;
		updateDate();
	}
	
	public void setOnDateChangeListener(OnDateChangeListener l) {
		mOnDateChangeListener = l;
	}

	/**
	 * Receives the widget's own Calendar instance after each update.
	 */
	public interface OnDateChangeListener {
		public void onDateChange(Calendar calendar);
	}
}
