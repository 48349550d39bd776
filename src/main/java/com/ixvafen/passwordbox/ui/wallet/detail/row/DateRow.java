/*
 * Row that holds a Date. format shows it as year-month-day text. onEdit opens a date picker set to
 * the stored date, or to today when none is set, and the picked date is stored back through
 * setValue.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateRow extends Row
{
    /**
     * One formatter shared by every DateRow, with a four-digit year and a two-digit month and day.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected final String format(final Object newValue)
    {
        String str = "";
        Date date = (Date)newValue;
        // A null date is shown as an empty string.
        if (date != null)
        {
            str = dateFormat.format(date);
        }
        return str;
    }

    public DateRow(final Context context)
    {
        super(context);
    }

    public DateRow(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @TargetApi(11)
    public DateRow(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onEdit() {
        super.onEdit();
        Date date = (Date)value;
        if (date == null) {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and so is the month DatePickerDialog expects, so the value
        // passes through unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(
                getContext(),
                new DateSelectHandler(),
                year, month, day
        );
        dialog.show();
    }

    private class DateSelectHandler implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Starts from the current moment, so the stored Date carries the present time of day
            // along with the picked date.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date date = calendar.getTime();
            setValue(date);
        }
    }
}
