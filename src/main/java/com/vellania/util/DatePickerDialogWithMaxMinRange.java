package com.vellania.util;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * 只能选择 aMinDate 到 aMaxDate 之间日期的日期对话框, 初始为 aCurrentDate
 */
public class DatePickerDialogWithMaxMinRange extends DatePickerDialog {

	public DatePickerDialogWithMaxMinRange(Context aContext, OnDateSetListener aListener, Calendar aMinDate,
			Calendar aMaxDate, Calendar aCurrentDate) {
		super(aContext, aListener, aCurrentDate.get(Calendar.YEAR), aCurrentDate.get(Calendar.MONTH),
				aCurrentDate.get(Calendar.DAY_OF_MONTH));
		getDatePicker().setMinDate(aMinDate.getTimeInMillis());
		getDatePicker().setMaxDate(aMaxDate.getTimeInMillis());
	}
}
