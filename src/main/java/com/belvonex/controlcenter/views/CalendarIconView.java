/*
 * Compound view showing today's weekday name and day of month. It inflates its layout into itself,
 * then reads an optional border attribute to choose between two backgrounds. Finally it fills both
 * text views from the current date, which is read only once, at construction.
 */
package com.belvonex.controlcenter.views;

import com.tenstudio.launcher.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvonex.controlcenter.LayoutIds;

import java.util.Calendar;
import java.util.Locale;

public class CalendarIconView extends RelativeLayout {

	private TextView dayView;
	private TextView numberView;
	private boolean bordered;

	public CalendarIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		// Inflation must come before the findViewById calls below, which look up views from this
		// layout.
		inflate(getContext(), LayoutIds.v_calendar_icon, this);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarIconView);
			bordered = a.getBoolean(R.styleable.CalendarIconView_border, false);
			a.recycle();
		}
		dayView = findViewById(R.id.v_cal_icon_day);
		numberView = findViewById(R.id.v_cal_icon_number);
		setBackgroundResource(bordered ? R.drawable.calendar_icon_border_background : R.drawable.calendar_icon_background);
		updateDate();
	}

	private void updateDate() {
		Calendar calendar = Calendar.getInstance();
		// Long-form weekday name in the device's default locale, for example Monday in English.
		String weekDayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
		dayView.setText(weekDayName);
		numberView.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
	}

}
