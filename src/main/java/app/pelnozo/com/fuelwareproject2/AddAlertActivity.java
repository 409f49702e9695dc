/*
 * Collects a fuel alert for a vehicle, with an optional driver, product, fill date, filling
 * interval, fill type and quantity, and posts it to the backend. onCreate binds the views and
 * builds the adapters and listeners. checkExtra then prefills and locks the form when an indent is
 * passed in the intent, and requests start that load the vehicle and driver lists. The vehicles
 * and drivers lists back both the autocomplete filters and the lookups in isValidData. On submit,
 * isValidData resolves the typed text to fetched records, then addAlert builds an AddAlertpojo,
 * sends it and on success publishes an "ADD" event on RxBus before finishing. Every subscription
 * goes into one CompositeDisposable, which onDestroy clears.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.adapters.CustomAutoCompleteAdapter;
import app.pelnozo.com.fuelwareproject2.adapters.HintSpinnerAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.model.AlertModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.AddAlertpojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.DriverModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.Vehicle;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class AddAlertActivity extends SuperActivity {

    /**
     * Typed text in these two fields is matched against the fetched lists again at submit time, so
     * what was typed, not only what was picked, decides the selection.
     */
    AutoCompleteTextView tvAutoVehicleNumber,tvAutoDriverName;
    EditText etDriverMobile,etFuelingDate, etFuelingInterval,etFillQuantity;
    Spinner spnFuelType, spnFillType;
    Button btnAddAlert;
    /**
     * Shown only for amount and litre fill types; its state is sent only while visible.
     */
    private CheckBox chkIsEditable;

    private LinearLayout linlayDriverMobileNumber;

    ArrayAdapter<CharSequence> adapter_products;

    /**
     * Filled in place by fetchDrivers and read by the driver filter and getDriverFor; stays empty
     * when there is no connection or the request fails.
     */
    private List<DriverModel> drivers=new ArrayList<>();
    /**
     * Set by a dropdown pick, but isValidData overwrites it from the typed name before each
     * submit, so a stale pick never reaches the request.
     */
    private DriverModel selectedDriver;
    private Vehicle selectedVehicle;

    CustomAutoCompleteAdapter<DriverModel> autoDriverAdapter;
    CustomAutoCompleteAdapter<Vehicle> autoVehicleAdapter;

    /**
     * Shared with the vehicle filter and getVehicleFor; replaced in place by fetchVehicles.
     */
    private List<Vehicle> vehicles = new ArrayList<>();

    /**
     * Shown only while the create-alert request runs; the fetch callbacks and onDestroy dismiss
     * it.
     */
    AlertDialog progressDialog;
    /**
     * Holds every request subscription so onDestroy can cancel them together.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    Gson gson;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views must be bound before adapters use them, gson must exist
        // before setProductAdapter parses the product list, and the product adapter must exist
        // before checkExtra looks up the indent's product position.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alert);

        setTitle("Add Alert");

        setupBackNavigation(null);
        hideSoftKeyboard();
        gson = new Gson();

        // Created before the fetches start because their callbacks call dismiss on it.
        progressDialog = new SpotsDialog(this, R.style.Custom);

        findViewByIds();

        setDriverAdapter();
        setVehicleAdapter();
        setProductAdapter();
        setFillTypeAdapter();
        // Listeners are attached before checkExtra sets spinner selections, so the fill type
        // listener still reacts to the prefilled indent selection.
        setEventListener();

        checkExtra();

        fetchVehicles();
        fetchDrivers();

        // Keeps the interval input within 1 to 90.
        etFuelingInterval.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(1.0, 90.0)});

        setFuelingDateAsToday();

    }



    /**
     * Fills the date field with today's date by calling the picker callback directly, so the text
     * gets exactly the same formatting as a date picked in the dialog.
     */
    private void setFuelingDateAsToday() {
        Calendar calendar = Calendar.getInstance();
        Integer year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same as DatePicker's monthOfYear, and onDateSet adds
        // the one.
        Integer month = calendar.get(Calendar.MONTH);
        Integer days = calendar.get(Calendar.DAY_OF_MONTH);

        ondate.onDateSet(null, year, month, days);
    }

    /**
     * Builds the vehicle dropdown over the vehicles list and keeps the list open while the user
     * types or touches the field.
     */
    private void setVehicleAdapter() {

        autoVehicleAdapter = new CustomAutoCompleteAdapter<>(this, vehicles, new CustomAutoCompleteAdapter.SearchAdapterListener<Vehicle>() {
            @Override
            public void getView(int postion, CustomAutoCompleteAdapter.MCustomHolder mCustomHolder, Vehicle vehicle) {
                mCustomHolder.itemName.setText(vehicle.getVehiclenumber());
            }

            @Override
            public List onPerformFiltering(String keyword) {
                List<Vehicle> list = new ArrayList<>();
                for (Vehicle vehicle : vehicles) {
                    if (vehicle.getVehiclenumber().toLowerCase().startsWith(keyword)) {
                        list.add(vehicle);
                    }
                }
                return list;
            }
        });

        // With a threshold of 1, a single character is enough to trigger suggestions.
        tvAutoVehicleNumber.setThreshold(1);//will start working from first character
        tvAutoVehicleNumber.setAdapter(autoVehicleAdapter);//setting the adapter data into the AutoCompleteTextView

        tvAutoVehicleNumber.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {
                final AutoCompleteTextView view = this.tvAutoVehicleNumber;
                if (view != null)
                    view.showDropDown();
            }
        });

        // Returning false lets the normal touch handling continue, so focus and cursor placement
        // still work after the dropdown opens.
        tvAutoVehicleNumber.setOnTouchListener((v, event) -> {
            tvAutoVehicleNumber.showDropDown();
            return false;
        });

        // Setting the text here fires afterTextChanged below, which filters again using the picked
        // number.
        tvAutoVehicleNumber.setOnItemClickListener((parent, arg1, pos, id) -> {

            tvAutoVehicleNumber.setError(null);
            selectedVehicle = (Vehicle) parent.getItemAtPosition(pos);

            tvAutoVehicleNumber.setText(selectedVehicle.getVehiclenumber());

        });

        tvAutoVehicleNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Filtering is skipped for empty text and while the adapter holds no items, so an
                // empty field does not run the filter.
                String text = s.length() > 0 ? s.toString() : "";
                if (text.length() > 0) {
                    if (autoVehicleAdapter.getCount() > 0) {
                        autoVehicleAdapter.getFilter().filter(s);
                        tvAutoVehicleNumber.showDropDown();
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

    }


    /**
     * Builds the driver dropdown the same way as the vehicle one, and also reveals and fills the
     * driver mobile row when a driver is picked.
     */
    private void setDriverAdapter() {

        autoDriverAdapter = new CustomAutoCompleteAdapter<>(this, drivers, new CustomAutoCompleteAdapter.SearchAdapterListener<DriverModel>() {
            @Override
            public void getView(int postion, CustomAutoCompleteAdapter.MCustomHolder mCustomHolder, DriverModel driver) {
                mCustomHolder.itemName.setText(driver.getFull_name());
            }

            @Override
            public List onPerformFiltering(String keyword) {
                List<DriverModel> list = new ArrayList<>();
                for (DriverModel driver : drivers) {
                    // A prefix match on the lowercased full name, so a typed surname alone does
                    // not match.
                    if (driver.getFull_name().toLowerCase().startsWith(keyword)) {
                        list.add(driver);
                    }
                }
                return list;
            }
        });

        tvAutoDriverName.setThreshold(1);//will start working from first character
        tvAutoDriverName.setAdapter(autoDriverAdapter);//setting the adapter data into the AutoCompleteTextView

        tvAutoDriverName.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {
                final AutoCompleteTextView view = this.tvAutoDriverName;
                if (view != null)
                    view.showDropDown();
            }
        });

        tvAutoDriverName.setOnTouchListener((v, event) -> {
            tvAutoDriverName.showDropDown();
            return false;
        });

        tvAutoDriverName.setOnItemClickListener((parent, arg1, pos, id) -> {

            tvAutoDriverName.setError(null);
            selectedDriver = (DriverModel) parent.getItemAtPosition(pos);

            // This setText fires afterTextChanged, which clears the mobile field, so the mobile
            // number must be set after it; swapping the two lines would leave the mobile field
            // empty.
            tvAutoDriverName.setText(selectedDriver.getFull_name());

            // The mobile row is hidden at start and becomes visible only once a driver is picked
            // from the list.
            linlayDriverMobileNumber.setVisibility(View.VISIBLE);
            etDriverMobile.setText(selectedDriver.getMobile());
        });

        tvAutoDriverName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Unlike the vehicle field, the driver text is trimmed before filtering.
                String text = s.toString().trim();
                // Any edit to the name discards the mobile shown for the previous pick.
                etDriverMobile.setText("");

                if (autoDriverAdapter.getCount() > 0) {
                    autoDriverAdapter.getFilter().filter(text);
                    tvAutoDriverName.showDropDown();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

    }


    /**
     * The fill type list comes from a resource array wrapped in HintSpinnerAdapter; checkExtra
     * selects positions 1, 2 and 3 directly, so the order of that array matters.
     */
    private void setFillTypeAdapter() {

        ArrayAdapter<CharSequence> filltype_adapter = ArrayAdapter.createFromResource(this, R.array.Select_fillingtype, R.layout.dropdown_spinnerview);
        filltype_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnFillType.setAdapter(new HintSpinnerAdapter(filltype_adapter, R.layout.filltype_spinneritems, this));
    }

    /**
     * Product names come from a JSON string array in the "userdetails" preferences, and their
     * order must match the ids stored under "outletproductsids" because addAlert picks the id by
     * spinner position.
     */
    private void setProductAdapter() {
        // product spinner data pull
        SharedPreferences preferences=getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        String product_list=preferences.getString("outletproducts", "");
        // Gson returns null for the empty default, which is replaced below with an empty array so
        // the spinner shows only its hint.
        String products_from_gson[]=gson.fromJson(product_list,String[].class);

        if(products_from_gson==null){
            products_from_gson=new String[0];
        }

        adapter_products= new ArrayAdapter<CharSequence>(this,R.layout.dropdown_spinnerview,products_from_gson);
        adapter_products.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnFuelType.setAdapter(new HintSpinnerAdapter(adapter_products, R.layout.product_spinneritems , this));
    }

    /**
     * Wires the fill type spinner to reshape the quantity input, the date field to the picker, and
     * the submit button to validation and sending.
     */
    private void setEventListener() {

        spnFillType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = (String) parent.getItemAtPosition(position);
                // The quantity is cleared on every fill type change, because each type uses a
                // different input range and meaning. In indent mode the spinner is locked, and the
                // selection made by checkExtra keeps the quantity prefilled from the indent.
                if (spnFillType.isEnabled()) {
                    etFillQuantity.setText("");
                }
                // Amount and litre each get their own min and max filter and show the editable
                // checkbox, checked again on every change; full tank hides both because no
                // quantity is sent.
                if (selectedItem != null && selectedItem.equalsIgnoreCase("amount")) {
                    etFillQuantity.setVisibility(View.VISIBLE);
                    etFillQuantity.setHint("Enter Amount *");

                    etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(Const.MIN_AMOUNT, Const.MAX_AMOUNT)});
                    chkIsEditable.setVisibility(View.VISIBLE);
                    chkIsEditable.setChecked(true);
                } else if (selectedItem != null && selectedItem.equalsIgnoreCase(Const.FULL_TANK_V)) {
                    etFillQuantity.setVisibility(View.GONE);
                    chkIsEditable.setVisibility(View.GONE);
                } else if (selectedItem != null) {
                    etFillQuantity.setVisibility(View.VISIBLE);
                    etFillQuantity.setHint("Enter Litre/Kg *");
                    etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMaxForLitre(Const.MIN_LITRE, Const.MAX_LITRE)});
                    chkIsEditable.setVisibility(View.VISIBLE);
                    chkIsEditable.setChecked(true);
                }

                etFillQuantity.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        etFuelingDate.setOnClickListener(v->
        {
            showDatePicker();
        });

        btnAddAlert.setOnClickListener(v -> {
            // Disabled at once so a double tap cannot send two requests; it is enabled again if
            // validation fails, and otherwise by addAlert's no-internet path or the request's
            // onError or onComplete.
            btnAddAlert.setEnabled(false);

            if (isValidData()) {
                addAlert();
            }else{
                btnAddAlert.setEnabled(true);
            }

        });

    }

    /**
     * Binds every view field; all later setup calls depend on these being non-null.
     */
    private void findViewByIds() {
        tvAutoVehicleNumber = (findViewById(R.id.tvAutoVehicleNumber));
        tvAutoDriverName = (findViewById(R.id.tvAutoDriverName));
        etDriverMobile=findViewById(R.id.etDriverMobile);
        etFuelingDate=findViewById(R.id.etFuelingDate);
        etFuelingInterval=findViewById(R.id.etFuelingInterval);
        spnFuelType=findViewById(R.id.spnFuelType);
        spnFillType=findViewById(R.id.spnFillType);

        btnAddAlert=findViewById(R.id.submit_alert);
        etFillQuantity=findViewById(R.id.etFillQuantity);
        // Hidden until a fill type other than full tank is picked.
        etFillQuantity.setVisibility(View.GONE);

        linlayDriverMobileNumber=findViewById(R.id.linlayDriverMobileNumber);
        linlayDriverMobileNumber.setVisibility(View.GONE);

        chkIsEditable = findViewById(R.id.chkIsEditable);

    }

    /**
     * When the intent carries CREATE_ALERT_FOR_INDENT, copies the IndentModel from INDENT_ITEM
     * into the form and disables the fields so only the interval and remaining choices can change.
     * Any exception, such as a missing indent or a number that cannot be parsed, is printed and
     * leaves the form partly filled.
     */
    private void checkExtra() {
        try {
            if (getIntent().hasExtra("CREATE_ALERT_FOR_INDENT")) {
                IndentModel indentModel = (IndentModel) getIntent().getSerializableExtra("INDENT_ITEM");

                tvAutoVehicleNumber.setText(indentModel.getVehicle_number());
                tvAutoDriverName.setText(indentModel.getDriver());
                // getPosition returns the product's index in the hint-free list, or -1 when it is
                // absent; adding 1 skips the hint row, so index 0 selects spinner position 1 and a
                // missing product falls back to the hint at 0.
                int indexProd = adapter_products.getPosition(indentModel.getProduct());
                spnFuelType.setSelection(indexProd + 1);
                etFuelingDate.setText(indentModel.getFormattedFillDate());

                // The indent holds the server key FULL_TANK_K, not the shown label.
                if (indentModel.getFill_type().equalsIgnoreCase(Const.FULL_TANK_K)) {
                    spnFillType.setSelection(3);
                    etFillQuantity.setVisibility(View.GONE);
                    etFillQuantity.setText("");
                } else if (indentModel.getFill_type().equalsIgnoreCase("amount")) {
                    spnFillType.setSelection(1);

                    // Formats with two decimals using Locale.US so the decimal separator is always
                    // a dot; for example an amount of "150" is shown as "150.00".
                    Float amtFloat = Float.parseFloat(indentModel.getAmount());
                    etFillQuantity.setText(String.format(Locale.US, "%.2f", amtFloat));

                } else {
                    spnFillType.setSelection(2);

                    Float qtyFloat= Float.parseFloat(indentModel.getLitre());
                    etFillQuantity.setText(String.format(Locale.US, "%.2f", qtyFloat));

                }

                // Locking the spinners here also stops the fill type listener from clearing the
                // prefilled quantity when it later fires.
                tvAutoVehicleNumber.setEnabled(false);
                tvAutoDriverName.setEnabled(false);

                etDriverMobile.setEnabled(false);
                etDriverMobile.setVisibility(View.GONE);

                spnFuelType.setEnabled(false);
                spnFillType.setEnabled(false);
                etFuelingDate.setEnabled(false);
                etFillQuantity.setEnabled(false);

            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the drivers for the stored auth key. Without a connection it only shows a toast, so
     * the list stays empty and any typed driver name later fails validation.
     */
    public void fetchDrivers() {

        if (!MyUtils.hasInternetConnection(this)) {

            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();

            return;
        }

        String key = MyPreferences.getStringValue(this, Const.AUTHKEY);

        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<DriverModel>>>() {
            @Override
            public void onNext(ResponseClass<List<DriverModel>> listResponseClass) {
                // Clears and refills the same list object that the filter and getDriverFor read,
                // so they see the new data without being rebuilt.
                drivers.clear();
                drivers.addAll(listResponseClass.getData());


            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();

                handlerNetworkError(e);

            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
                // Called once the stream completes, so the dropdown shows the full list.
                autoDriverAdapter.refresh();

            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }
        }, APIClient.getApiService("https://backend.example/api/v1/").getAllDriversNew(key));
    }

    /**
     * Loads the vehicles with the same pattern as fetchDrivers; until it completes, every vehicle
     * number fails validation as invalid, including one prefilled from an indent.
     */
    private void fetchVehicles() {

        if (!MyUtils.hasInternetConnection(this)) {

            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();

            return;
        }
        String key = MyPreferences.getStringValue(this, Const.AUTHKEY);

        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<Vehicle>>>() {
            @Override
            public void onNext(ResponseClass<List<Vehicle>> listResponseClass) {
                vehicles.clear();
                vehicles.addAll(listResponseClass.getData());
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();

                handlerNetworkError(e);

            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
                autoVehicleAdapter.refresh();

            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }
        }, APIClient.getApiService("https://backend.example/api/v1/outlet/credit-customer/").getAllVehicles(key));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_indent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button closes the screen; the clear item resets the form. Both still pass
        // through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.clear_indent_menu) {
            clearAllFields();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears all inputs and error marks, returns both spinners to the hint row, and then puts
     * today's date back, so the date field is never left empty after a clear.
     */
    private void clearAllFields() {

        tvAutoVehicleNumber.setText("");
        tvAutoDriverName.setText("");
        etDriverMobile.setText("");
        etFuelingDate.setText("");
        etFuelingInterval.setText("");
        etFillQuantity.setText("");

        tvAutoVehicleNumber.setError(null);
        tvAutoDriverName.setError(null);
        etDriverMobile.setError(null);
        etFuelingDate.setError(null);
        etFuelingInterval.setError(null);
        etFillQuantity.setError(null);

        // Position 0 is the hint row in both spinners.
        spnFillType.setSelection(0);
        spnFuelType.setSelection(0);

        setFuelingDateAsToday();
    }


    /**
     * Builds a zero-padded year-month-day string and converts it from SERVER_DATE_FORMAT to
     * APP_DATE_FORMAT for display, so the string built here must fit SERVER_DATE_FORMAT. It is
     * shared by the picker dialog and setFuelingDateAsToday, which passes a null view.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // monthOfYear is zero-based; for example monthOfYear 2 and dayOfMonth 5 become "03"
            // and "05".
            String month=String.valueOf(monthOfYear + 1);
            String day=String.valueOf(dayOfMonth);

            if((monthOfYear + 1)<10)
            {
                month="0"+month;
            }
            if(dayOfMonth<10)
            {
                day="0"+day;
            }

            String fillDate = String.valueOf(year) + "-"
                    + month + "-"
                    + day;



            etFuelingDate.setText(MyUtils.dateToString(Const.SERVER_DATE_FORMAT,Const.APP_DATE_FORMAT,fillDate));



        }
    };

    /**
     * Opens the picker at today's date.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        Integer year = calendar.get(Calendar.YEAR);
        Integer month = calendar.get(Calendar.MONTH);
        Integer days = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(AddAlertActivity.this, ondate, year, month, days);

        // past dates cannot be selected
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dialog.show();
    }


    /**
     * Checks the fields in a fixed order and stops at the first failure, marking only that field,
     * so at most one error shows at a time. The vehicle is required and must match a fetched
     * vehicle; the driver is optional but, if typed, must match a fetched driver.
     */
    private boolean isValidData() {

        String vehicle = tvAutoVehicleNumber.getText().toString().trim();
        String driver = tvAutoDriverName.getText().toString().trim();
        String fueling_date = etFuelingDate.getText().toString().trim();
        String fueling_interval = etFuelingInterval.getText().toString().trim();
        String product = (spnFuelType.getSelectedItem() != null) ? spnFuelType.getSelectedItem().toString().trim() : "";
        String filltype = (spnFillType.getSelectedItem() != null) ? spnFillType.getSelectedItem().toString().trim() : "";
        String quantity = etFillQuantity.getText().toString().trim();

        // Earlier error marks are cleared first so a fixed field does not keep its old message.
        tvAutoVehicleNumber.setError(null);
        tvAutoDriverName.setError(null);
        etFuelingDate.setError(null);
        etFuelingInterval.setError(null);
        etFillQuantity.setError(null);

        // Selections are resolved from the current text, so editing a field after picking from the
        // dropdown is caught here.
        selectedVehicle = getVehicleFor(vehicle);
        selectedDriver = getDriverFor(driver);

        if (vehicle.isEmpty()) {
            tvAutoVehicleNumber.setError("Vehicle/Machine Number is required");
            tvAutoVehicleNumber.requestFocus();
            return false;
        }

        if (selectedVehicle == null) {
            tvAutoVehicleNumber.setError("Invalid Vehicle/Machine number");
            tvAutoVehicleNumber.requestFocus();
            return false;
        }

        if (!driver.isEmpty() && selectedDriver == null) {
            tvAutoDriverName.setError("Invalid driver/rep name");
            tvAutoDriverName.requestFocus();
            return false;
        }

        if (fueling_date.isEmpty()) {
            tvAutoDriverName.setFocusable(true);
            etFuelingDate.setError("Select Fueling Date");
            etFuelingDate.requestFocus();
            return false;
        } else if (product.isEmpty()) {
            Toast.makeText(AddAlertActivity.this, "Select Product", Toast.LENGTH_SHORT).show();
            return false;
        } else if (fueling_interval.isEmpty()) {
            etFuelingInterval.setError("Enter Fueling Interval");
            etFuelingInterval.requestFocus();
            return false;
        } else if (filltype.isEmpty()) {
            Toast.makeText(AddAlertActivity.this, "Select Fill Type", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Full tank needs no quantity; amount and litre types must have a value above zero.
            if (!filltype.equalsIgnoreCase(Const.FULL_TANK_V)) {
                if (spnFillType.getSelectedItem().toString().trim().equalsIgnoreCase("amount")) {
                    if (quantity.isEmpty()) {
                        etFillQuantity.setError("Enter Amount");
                        etFillQuantity.requestFocus();
                        return false;
                    } else if (Float.parseFloat(quantity) <= 0) {
                        etFillQuantity.setError("Amount must be greater than 0");
                        etFillQuantity.requestFocus();
                        return false;
                    }
                } else {
                    if (quantity.isEmpty()) {
                        etFillQuantity.setError("Enter Litre/Kg");
                        etFillQuantity.requestFocus();
                        return false;
                    } else if (Float.parseFloat(quantity) <= 0) {
                        etFillQuantity.setError("Litre/kg must be greater than 0");
                        etFillQuantity.requestFocus();
                        return false;
                    }
                }
            }


        }
        return true;
    }

    /**
     * Builds the request from the form and sends it. In indent mode the vehicle, driver and fill
     * date come from the indent's ids and raw date, not from the disabled fields.
     */
    private void addAlert() {

        String fuel_date = etFuelingDate.getText().toString();
        String fuel_interval = etFuelingInterval.getText().toString();
        String fill_qty = etFillQuantity.getText().toString().trim();

        try {
            // Normalises the quantity to two decimals, for example "12.5" becomes "12.50"; for
            // full tank the field is empty, parsing fails and is ignored, and the value is not
            // sent.
            Float qtyFloat= Float.parseFloat(fill_qty);
            fill_qty = String.format(Locale.US, "%.2f", qtyFloat);
        } catch (Exception e) {
            e.printStackTrace();
        }


        int fuel_position = spnFuelType.getSelectedItemPosition();

        //this is to get shared preference data
        SharedPreferences preferences=getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        String product_id_from_sharedpref=preferences.getString("outletproductsids","");

        // The stored ids form a JSON-like array string; after the brackets are stripped and the
        // string is split on commas, each item keeps its quotes until they are removed below. For
        // example ["3","7"] becomes the items "3" and "7".
        product_id_from_sharedpref=product_id_from_sharedpref.replace("[","");
        product_id_from_sharedpref=product_id_from_sharedpref.replace("]","");

        //converting regular string type to arraylist
        List<String> product_id_list=new ArrayList<>(Arrays.asList(product_id_from_sharedpref.split(",")));

        if ((fuel_date != "")&&(fuel_interval != "") && (fuel_position >= 0) && (spnFillType.getSelectedItem() != null)) {

            if (!MyUtils.hasInternetConnection(this)) {

                Toast.makeText(AddAlertActivity.this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                btnAddAlert.setEnabled(true);
                return;
            }

            // From here on the button stays disabled until onError or onComplete enables it.
            progressDialog.show();

            String fillType = spnFillType.getSelectedItem().toString();
            // the first spinner entry is the hint, so product ids are shifted by one
            String productId = product_id_list.get(fuel_position - 1);
            productId = productId.replace("\"","");

            SharedPreferences pref = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            String outletId = pref.getString("outletid", "");
            String authKey=pref.getString(Const.AUTHKEY,"");

           AddAlertpojo addAlertpojo=new AddAlertpojo();



            // The editable flag is set only for amount and litre types; for full tank the checkbox
            // is hidden and the request keeps the pojo's default.
            if(chkIsEditable.getVisibility() == View.VISIBLE) {
                addAlertpojo.set_editable(chkIsEditable.isChecked());
            }

            if (getIntent().hasExtra("CREATE_ALERT_FOR_INDENT")) {
                IndentModel indentModel = (IndentModel) getIntent().getSerializableExtra("INDENT_ITEM");
                addAlertpojo.setVehicle(indentModel.getVehicle_id());
                addAlertpojo.setDriver(indentModel.getDriver_id());
                addAlertpojo.setFill_date(indentModel.getFill_date());

            } else {

                addAlertpojo.setVehicle(selectedVehicle.getId()+"");
                // The driver is optional, so it is left unset when none was matched.
                if (selectedDriver != null) {
                    addAlertpojo.setDriver(selectedDriver.getId());
                }

                // The date is shown in APP_DATE_FORMAT and converted back to SERVER_DATE_FORMAT
                // for the request.
                addAlertpojo.setFill_date(MyUtils.dateToString(Const.APP_DATE_FORMAT,Const.SERVER_DATE_FORMAT,fuel_date));

            }

            addAlertpojo.setProduct(productId);

            addAlertpojo.setFilling_interval(fuel_interval);

            // Maps the shown fill type to the server's: full tank sends zero for both amount and
            // litre, amount sends only the amount, and every other type is sent as "litre" with
            // the quantity.
            if (fillType.equalsIgnoreCase(Const.FULL_TANK_V)) {
                addAlertpojo.setAmount("0");
                addAlertpojo.setLitre("0");
                addAlertpojo.setFill_type(Const.FULL_TANK_K);

            } else if (fillType.equalsIgnoreCase("amount")) {
                addAlertpojo.setAmount(fill_qty);
                addAlertpojo.setLitre("0");
                addAlertpojo.setFill_type("amount");

            } else {
                addAlertpojo.setLitre(fill_qty);
                addAlertpojo.setAmount("0");
                addAlertpojo.setFill_type("litre");
            }


            // API call to create the alert
            CallService.CallAPI2(APIClient.getApiService("https://backend.example/api/v1/")
                    .createalert(authKey, Const.content_type,
                            addAlertpojo, outletId), new CallServiceInterface<Response<ResponseBody>>() {
                @Override
                public void onNext(Response<ResponseBody> responseBodyResponse) {
                   // On success the new alert from "data" is parsed into an AlertModel and
                   // published under the key "ADD" so other RxBus subscribers can add it, then the
                   // screen closes. The dialog and button are handled in onComplete, not here.
                   if(responseBodyResponse.isSuccessful())
                   {
                       try {
                           String body = responseBodyResponse.body().string();

                           JSONObject jsonObject=new JSONObject(body);

                           JSONObject data = jsonObject.getJSONObject("data");

                           MLog.showLongToast(getApplicationContext(), "Alert added successfully.");
                           AlertModel alertModel = new Gson().fromJson(data.toString(), AlertModel.class);
                           Map<Object,Object> eventMap = new HashMap<>();
                           eventMap.put("ADD",alertModel);
                           RxBus.getInstance().publish(eventMap);
                           finish();

                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
                   else {
                       try {
                           // The error body is read as JSON; if it cannot be read or parsed, the
                           // catch below shows the generic error message instead.
                           JSONObject jsonObject=new JSONObject(responseBodyResponse.errorBody().string());
                         // Only the first matching field error is shown, checked in the order
                         // litre, amount, filling_interval, fill_date and then fill_type. Only the
                         // first message of that field's array is shown. Errors on any other field
                         // show the top-level "message".
                         if(jsonObject.has("errors"))
                         {
                             JSONObject errors = jsonObject.getJSONObject("errors");

                             if(errors.has("litre"))
                             {
                                 String error = errors.getJSONArray("litre").get(0).toString();
                                 etFillQuantity.setError(error);
                                 etFillQuantity.requestFocus();
                             }
                             else  if(errors.has("amount"))
                             {
                                 String error = errors.getJSONArray("amount").get(0).toString();
                                 etFillQuantity.setError(error);
                                 etFillQuantity.requestFocus();
                             }
                             else  if(errors.has("filling_interval"))
                             {
                                 String error = errors.getJSONArray("filling_interval").get(0).toString();
                                 etFuelingInterval.setError(error);
                                 etFuelingInterval.requestFocus();
                             }
                             else  if(errors.has("fill_date"))
                             {
                                 String error = errors.getJSONArray("fill_date").get(0).toString();
                                 etFuelingDate.setError(error);
                                 etFuelingDate.requestFocus();
                             }
                             else  if(errors.has("fill_type"))
                             {
                                String error = errors.getJSONArray("fill_type").get(0).toString();
                                Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG).show();
                             }
                             else
                             {
                                 Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                             }


                         }
                       else
                       {
                           Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                       }
                       } catch (Exception e) {
                           e.printStackTrace();
                           Toast.makeText(getApplicationContext(),Const.ERROR_MSG,Toast.LENGTH_LONG).show();
                       }

                   }

                }

                @Override
                public void onError(Throwable e) {
                    // A transport failure dismisses the dialog and enables the button again so the
                    // user can retry.
                    progressDialog.dismiss();
                    btnAddAlert.setEnabled(true);

                    handlerNetworkError(e);

                }

                @Override
                public void onComplete() {
                    progressDialog.dismiss();
                    btnAddAlert.setEnabled(true);


                }

                @Override
                public void onSubscribe(Disposable d) {
                    disposable.add(d);
                }

            });

        }
        else {
            MLog.showToast(getApplicationContext(),"All fields are required!");
        }
    }


    /**
     * Linear scan that returns the first vehicle whose trimmed number equals the input, ignoring
     * case, so with duplicates the earlier one wins; returns null when there is no match or the
     * list is empty.
     */
    private Vehicle getVehicleFor(String vhclNum) {

        for (Vehicle item : vehicles) {
            if (item.getVehiclenumber().trim().equalsIgnoreCase(vhclNum)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Same lookup as getVehicleFor, on driver full names.
     */
    private DriverModel getDriverFor(String drvName) {

        for (DriverModel item : drivers) {
            if (item.getFull_name().trim().equalsIgnoreCase(drvName)) {
                return item;
            }
        }

        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels requests still in flight so their callbacks do not touch this destroyed screen.
        disposable.clear();

        if(progressDialog!=null){
            // Dismissing the dialog here stops a showing dialog from outliving its activity
            // window.
            progressDialog.dismiss();
        }
    }
}
