/*
 * Collects statement filter choices and saves them to the "filteroptions" preferences when the
 * screen pauses. The choices are customer id, mobile and vehicle number, credit/debit checkboxes,
 * and either a date range or a month. A radio group switches between the date-range fields and the
 * month spinner. The date fields open DatePickerFragment dialogs, whose callbacks write the chosen
 * date into the matching field. Values are written only in onPause, so the stored values reflect
 * the fields as they stood when the user left.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.adapters.HintSpinnerAdapter;

import java.util.Calendar;

public class TransactionFilterActivity extends AppCompatActivity {
    EditText customerid,mobilenumber,vehiclenumber;
    CheckBox debit,credit;
    TextView datefrom,dateto;
    RadioGroup rg;
    /**
     * Encoded credit/debit choice, recomputed in each onPause from the two checkboxes.
     */
    int Total;
    Spinner selectmonth,selectfinancialyear;

    ArrayAdapter<CharSequence> adapter_months;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_filter);

        customerid = findViewById(R.id.customerid);
        mobilenumber =findViewById(R.id.mobilenumber);
        vehiclenumber = findViewById(R.id.vehiclenumber);

        datefrom = findViewById(R.id.datepicker_from);
        dateto = findViewById(R.id.datepicker_to);
        credit = findViewById(R.id.checkBox1);
        debit = findViewById(R.id.checkBox2);

        selectmonth = findViewById(R.id.sp_months);

            // Month names come from the R.array.months resource; this adapter is then wrapped by
            // HintSpinnerAdapter with its own row layout.
            adapter_months = ArrayAdapter.createFromResource(this,R.array.months, R.layout.dropdown_spinnerview);
            adapter_months.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            selectmonth.setAdapter(new HintSpinnerAdapter(adapter_months, R.layout.months_spinneritems, this));
        // The checked option decides which date input is visible. The other input is set to GONE,
        // so it takes no space in the layout.
        RadioGroup radioGroup = findViewById(R.id.radio);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Choosing a date range reveals the from and to fields, hides the month spinner
                    // and attaches the date pickers. The handlers are attached again each time this
                    // option is chosen.
                    case R.id.radiodate_between:
                        datefrom.setVisibility(View.VISIBLE);
                        dateto.setVisibility(View.VISIBLE);
                        selectmonth.setVisibility(View.GONE);
                        datefrom.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDatePicker1();
                                Toast.makeText(getApplicationContext(),"hii yo clicked",Toast.LENGTH_LONG).show();
                                                            }
                        });
                        dateto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDatePicker2();

                            }
                        });
                        break;
                    // Choosing a month reveals the month spinner and hides the date fields.
                    case R.id.radio_month:
                        selectmonth.setVisibility(View.VISIBLE);
                        datefrom.setVisibility(View.GONE);
                        dateto.setVisibility(View.GONE);

                        break;

                    // Any other checked id, including -1 when the group is cleared, leaves the
                    // visibility as it is.
                    default:
                        break;
                }
            }
        });

    }


    /**
     * The choices are saved when the user leaves the screen, so the statement reloads with them.
     * All writes go into one editor and are committed together by apply().
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Private to this app, and shared with whatever reads "filteroptions" by the same name.
        SharedPreferences pref = getSharedPreferences("filteroptions",MODE_PRIVATE);
        SharedPreferences.Editor editrr = pref.edit();
        // Encodes the checkboxes: credit only is 1, debit only is 2, both is 3, and neither is
        // 0.
        if(credit.isChecked()||debit.isChecked()) {
            if (credit.isChecked()) {

                Total = 1;
            }
            if (debit.isChecked()) {

                Total = 2;
            }
            // Checked last so that, with both boxes ticked, 3 overrides the 2 set just above.
            if (credit.isChecked() && debit.isChecked()){
                Total =3;
            }

        }else {
            Total = 0;
        }
        // Cases 0 and 3 both store both keys; a single choice removes the other key.
        switch (Total) {

            case 0:
                editrr.putString("debit","debit");
                editrr.putString("credit","credit");
                Toast.makeText(TransactionFilterActivity.this, "debit&credit selected", Toast.LENGTH_SHORT).show();
                break;

            case 1:
                editrr.putString("credit","credit");
                editrr.remove("debit");
                Toast.makeText(TransactionFilterActivity.this, "credit selected", Toast.LENGTH_SHORT).show();
                break;

            case 2:
                editrr.putString("debit","debit");
                editrr.remove("credit");
                Toast.makeText(TransactionFilterActivity.this, "debit selected", Toast.LENGTH_SHORT).show();
                break;
            // Total is always between 0 and 3 after the block above, so exactly one case runs.
            case 3:
                editrr.putString("debit","debit");
                editrr.putString("credit","credit");
                Toast.makeText(TransactionFilterActivity.this, "debit&credit selected", Toast.LENGTH_SHORT).show();
        }

        // Text is stored as typed, empty strings included, so a cleared field overwrites an
        // earlier value instead of keeping it.
        editrr.putString("customerid",customerid.getText().toString());
        editrr.putString("mobilenumber",mobilenumber.getText().toString());
        editrr.putString("vehiclenumber",vehiclenumber.getText().toString());
        // The date fields are saved from their current text even when the month option has hidden
        // them.
        editrr.putString("datefrom",datefrom.getText().toString());
        editrr.putString("dateto",dateto.getText().toString());
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // screen resumed next already reads the new values.
        editrr.apply();
    }


    /**
     * Opens the picker for the start date, seeded with today's year, zero-based month and day
     * through the fragment arguments. The chosen date comes back through ondate.
     */
    private void showDatePicker1() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender1 = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender1.get(Calendar.YEAR));
        args.putInt("month", calender1.get(Calendar.MONTH));
        args.putInt("day", calender1.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getSupportFragmentManager(), "Date Picker");
    }
    /**
     * Same as showDatePicker1 but for the end date, with the answer coming back through ondate1.
     * Both pickers use the same fragment tag.
     */
    private void showDatePicker2() {
        DatePickerFragment date1 = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calender2 = Calendar.getInstance();
        Bundle args1 = new Bundle();
        args1.putInt("year", calender2.get(Calendar.YEAR));
        args1.putInt("month", calender2.get(Calendar.MONTH));
        args1.putInt("day", calender2.get(Calendar.DAY_OF_MONTH));
        date1.setArguments(args1);
        /**
         * Set Call back to capture selected date
         */
        date1.setCallBack(ondate1);
        date1.show(getSupportFragmentManager(), "Date Picker");
    }


    /**
     * Writes the start date as year-month-day with no zero padding. monthOfYear is zero-based,
     * hence the +1: a monthOfYear of 0 becomes 1, and single-digit months and days show without a
     * leading zero.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            datefrom.setText(String.valueOf(year)
                    + "-" + String.valueOf(monthOfYear + 1) + "-"
                    + String.valueOf(dayOfMonth));
        }
    };
    /**
     * Same format and month correction as ondate, but written into dateto.
     */
    DatePickerDialog.OnDateSetListener ondate1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            dateto.setText(String.valueOf(year)
                    + "-" + String.valueOf(monthOfYear + 1) + "-"
                    + String.valueOf(dayOfMonth));
        }
    };
}
