/*
 * Builds a DatePickerDialog from the fragment's arguments and hands the picked date to the
 * listener stored by setCallBack.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * A date picker dialog that opens on the "year", "month" (zero-based) and "day" arguments and
 * reports the chosen date to the callback set with setCallBack.
 */
public class DatePickerFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener onDateSet;

    /**
     * Must be set before the dialog is created, because the listener is read only in
     * onCreateDialog.
     */
    public void setCallBack(DatePickerDialog.OnDateSetListener onDateSet) {
        this.onDateSet = onDateSet;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The arguments must carry the three int keys, and Bundle.getInt gives 0 for a missing
        // key. Month stays zero-based as DatePickerDialog expects.
        return new DatePickerDialog(getActivity(), onDateSet,
                args.getInt("year"), args.getInt("month"), args.getInt("day"));
    }
}
