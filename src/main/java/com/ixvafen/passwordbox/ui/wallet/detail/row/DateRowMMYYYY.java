/*
 * Date row that asks only for a month and year. onEdit opens the same date picker as DateRow but
 * uses reflection to hide its day field. The picked month is stored as its last day.
 */
package com.ixvafen.passwordbox.ui.wallet.detail.row;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.passwordbox.tools.PBLog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class DateRowMMYYYY extends DateRow
{
    private static final String tag = DateRowMMYYYY.class.getSimpleName();

    public DateRowMMYYYY(final Context context)
    {
        super(context);
    }

    public DateRowMMYYYY(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @TargetApi(11)
    public DateRowMMYYYY(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onEdit() 
    {
        // super.onEdit is not called, because DateRow's version would open a second dialog with
        // the day shown.
        Date date = (Date)value;
        if (date == null) 
        {
            date = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(
                getContext(),
                new DateSelectHandler(),
                year, month, day
        );

        // hack the datepicker to hide the day box
        try 
        {
            DatePicker datePicker;
            // Only fields declared on the dialog's own runtime class are searched. If no
            // mDatePicker or day field is found, nothing is hidden and the dialog still opens with
            // the day visible.
            for (Field field : dialog.getClass().getDeclaredFields()) 
            {
                if (field.getName().equals("mDatePicker")) 
                {
                    field.setAccessible(true);
                    datePicker = (DatePicker) field.get(dialog);

                    for (Field subfield : field.getType().getDeclaredFields()) 
                    {
                        // Either field name is accepted for the day control, and any match is
                        // hidden.
                        if (("mDayPicker".equals(subfield.getName()) || "mDaySpinner".equals(subfield.getName()))) 
                        {
                            subfield.setAccessible(true);
                            View dayPicker = (View) subfield.get(datePicker);
                            dayPicker.setVisibility(View.GONE);
                        }
                    }

                }
            }
        } 
        catch (Exception e) 
        {
            // Reflection failures are logged and sent to BugSense, and the dialog is then shown
            // anyway.
            PBLog.k();
            BugSenseHandler.sendException(e);
        }

        dialog.show();
    }

    /**
     * Private to this class, so the new DateSelectHandler() in onEdit creates this handler, not
     * DateRow's.
     */
    private class DateSelectHandler implements DatePickerDialog.OnDateSetListener 
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {
            Calendar calendar = Calendar.getInstance();
            // reset the day first so a short month does not roll over into the next one
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            // Ignores the day from the dialog and takes the month's last day: month index 1 in a
            // non-leap year gives 28, and index 11 gives 31.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
            setValue(calendar.getTime());
        }
    }
}
