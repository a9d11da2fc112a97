// Stand-in for the SlyCalendarView library (ru.slybeaver.slycalendarview), not served by any
// registry: a dialog to pick a first and a last date. Only what WalletEarning uses:
// setCallback, setSingle, setFirstMonday, show(FragmentManager, tag) and the Callback interface.
package ru.slybeaver.slycalendarview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import androidx.fragment.app.DialogFragment;
import java.util.Calendar;

public class SlyCalendarDialog extends DialogFragment {

    public interface Callback {
        void onCancelled();

        void onDataSelected(Calendar firstDate, Calendar secondDate, int hours, int minutes);
    }

    private Callback callback;
    private boolean single = true;
    private boolean firstMonday = true;

    public SlyCalendarDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /** true: pick one date; false: pick a range (first and last date). */
    public SlyCalendarDialog setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public SlyCalendarDialog setFirstMonday(boolean firstMonday) {
        this.firstMonday = firstMonday;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        final DatePicker first = new DatePicker(context);
        final DatePicker last = single ? null : new DatePicker(context);
        int firstDay = firstMonday ? Calendar.MONDAY : Calendar.SUNDAY;
        first.setFirstDayOfWeek(firstDay);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(first);
        if (last != null) {
            last.setFirstDayOfWeek(firstDay);
            layout.addView(last);
        }

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            Calendar start = toCalendar(first);
                            Calendar end = last != null ? toCalendar(last) : (Calendar) start.clone();
                            // Hours and minutes are always passed as 0 here, unlike the library,
                            // whose dialog also lets the user pick a time and reports it in these
                            // arguments.
                            callback.onDataSelected(start, end, 0, 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancelled();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onCancelled();
        }
    }

    private static Calendar toCalendar(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar;
    }
}
