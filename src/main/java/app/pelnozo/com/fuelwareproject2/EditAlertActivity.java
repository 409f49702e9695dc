/*
 * Edits an existing fuel alert that arrives as an AlertModel in the intent and sends the changes
 * to the server. onCreate reads outlet data from the userdetails preferences, binds the views,
 * builds the vehicle, driver, product and fill-type inputs, and fills them from the alert. It then
 * fetches vehicles and drivers in the background into lists that both the autocomplete filters and
 * validation read. The update button runs isValidData, which resolves the typed names against
 * those lists; updateAlert then builds an AddAlertpojo and posts it. On success the returned alert
 * is published on RxBus under the key EDIT and the screen closes; server field errors are shown on
 * the matching inputs.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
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
import android.widget.Spinner;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.adapters.CustomAutoCompleteAdapter;
import app.pelnozo.com.fuelwareproject2.adapters.HintSpinnerAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.model.AlertModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.AddAlertpojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.DriverModel;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditAlertActivity extends SuperActivity {
    String fueltype;
    Spinner spnFuelType;
    private ArrayAdapter<CharSequence> adapter_products;
    String comparevalue;
    Spinner spnFillType;
    EditText etFillQuantity;
    private Vehicle selectedVehicle;
    Gson gson;
    JSONArray driverArray;
    private String outletid;
    private String authkey;
    JSONObject driverObject;
    /**
     * Product ids parsed from the outletproductsids preference each time a fuel type is selected.
     * updateAlert indexes this list by the fuel-type spinner position, so its order must match
     * products.
     */
    List<String> productIds;
    /**
     * Product names decoded from the outletproducts preference JSON array; they are the fuel-type
     * spinner's items.
     */
    String[] products;
    AlertDialog progressDialog;
    String[] driver_suggestions;
    AutoCompleteTextView tvAutoVehicleNumber;
    AutoCompleteTextView tvAutoDriverName;
    Button btnUpdate;
    Calendar calender;
    /**
     * Server id of the alert being edited, read from the id intent extra and sent with the update
     * request.
     */
    String alertid;
    EditText etDriverMobile;
    EditText etFuelingInterval;
    EditText etFuelingDate;
    CustomAutoCompleteAdapter<Vehicle> autoVehicleAdapter;
    CustomAutoCompleteAdapter<DriverModel> autoDriverAdapter;
    /**
     * Filled in place by fetchDrivers. The driver adapter, its filter callback and getDriverFor
     * all read this same list object, so it is cleared and refilled rather than replaced.
     */
    private List<DriverModel> drivers = new ArrayList<>();
    /**
     * Filled in place by fetchVehicles. The vehicle filter and getVehicleFor read it, so
     * validation can only match a vehicle after the fetch has completed.
     */
    private List<Vehicle> vehicles = new ArrayList<>();
    /**
     * Collects the subscriptions of both fetches so that onDestroy can dispose them together.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private CheckBox chkIsEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_alert);
        setTitle("Update Alert");
        // initData must run first: it creates gson, used on the next line, and the progress dialog
        // that the fetch and update callbacks dismiss.
        String jsonResponse = initData();

        products = gson.fromJson(jsonResponse, String[].class);
        findViewByIds();

        // The adapters need the views bound by findViewByIds.
        setDriverAdapter();
        setVehicleAdapter();
        // setEventListeners must run before setAlertDetail, because it creates adapter_products,
        // which setAlertDetail uses to find the alert's product position.
        setEventListeners();
        setAlertDetail();
        // Both fetches are asynchronous. Until they complete the lists stay empty, and isValidData
        // rejects every vehicle as invalid.
        fetchDrivers();
        fetchVehicles();
        // The vehicle cannot be changed while editing. The field keeps the number loaded from the
        // alert and is greyed out to show it is read-only.
        tvAutoVehicleNumber.setEnabled(false);
        tvAutoVehicleNumber.setTextColor(ContextCompat.getColor(EditAlertActivity.this, R.color.grey_500));
        // Restricts the fueling interval entry to the range 1 to 90 through the MyUtils min/max
        // filter.
        etFuelingInterval.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(1.0, 90.0)});
    }

    /**
     * Wires the vehicle autocomplete to the vehicles list. Rows show the vehicle number, and
     * picking a row stores the Vehicle in selectedVehicle.
     */
    private void setVehicleAdapter() {
        autoVehicleAdapter = new CustomAutoCompleteAdapter<Vehicle>(this, vehicles, new CustomAutoCompleteAdapter.SearchAdapterListener<Vehicle>() {
            @Override
            public void getView(int position, CustomAutoCompleteAdapter.MCustomHolder mCustomHolder, Vehicle vehicle) {
                mCustomHolder.itemName.setText(vehicle.getVehiclenumber());
            }
            @Override
            public List onPerformFiltering(String lastInputString) {
                // Prefix match on the lowercased vehicle number, so typing "mh" keeps a vehicle
                // numbered "MH12". The input is compared as given, without being lowercased here.
                List<Vehicle> lstFiltered = new ArrayList<>();
                for (Vehicle vehicle : vehicles) {
                    if (vehicle.getVehiclenumber().toLowerCase().startsWith(lastInputString)) {
                        lstFiltered.add(vehicle);
                    }
                }
                return lstFiltered;
            }
        });
        tvAutoVehicleNumber.setThreshold(1);
        tvAutoVehicleNumber.setAdapter(autoVehicleAdapter);
        // Opens the suggestion list as soon as the field gains focus, so the user sees options
        // before typing.
        tvAutoVehicleNumber.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (tvAutoVehicleNumber != null)
                    tvAutoVehicleNumber.showDropDown();
            }
        });
        // Returning false lets the normal touch handling (focus and cursor placement) continue
        // after the drop-down is shown.
        tvAutoVehicleNumber.setOnTouchListener((v, event) -> {
            tvAutoVehicleNumber.showDropDown();
            return false;
        });

        // Clears any validation error, remembers the picked Vehicle, and writes its exact number
        // so that getVehicleFor matches it later.
        tvAutoVehicleNumber.setOnItemClickListener((parent, view, position, id) -> {
            tvAutoVehicleNumber.setError(null);
            selectedVehicle = (Vehicle) parent.getItemAtPosition(position);
            tvAutoVehicleNumber.setText(selectedVehicle.getVehiclenumber());
        });


        tvAutoVehicleNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Refilters only when there is text and the adapter has items, which avoids
                // opening an empty drop-down.
                if (editable.length() > 0 && autoVehicleAdapter.getCount() > 0) {
                    autoVehicleAdapter.getFilter().filter(editable);
                    tvAutoVehicleNumber.showDropDown();
                }
            }
        });
    }

    /**
     * Wires the driver autocomplete to the drivers list. Picking a row fills both the name and the
     * driver's mobile number.
     */
    private void setDriverAdapter() {
        autoDriverAdapter = new CustomAutoCompleteAdapter<DriverModel>(this, drivers, new CustomAutoCompleteAdapter.SearchAdapterListener<DriverModel>() {
            @Override
            public void getView(int position, CustomAutoCompleteAdapter.MCustomHolder mCustomHolder, DriverModel driverModel) {
                mCustomHolder.itemName.setText(driverModel.getFull_name());
            }
            @Override
            public List onPerformFiltering(String lastInputString) {
                List<DriverModel> lstFiltered = new ArrayList<>();
                for (DriverModel driver : drivers) {
                    if (driver.getFull_name().toLowerCase().startsWith(lastInputString)) {
                        lstFiltered.add(driver);
                    }
                }
                return lstFiltered;
            }
        });
        tvAutoDriverName.setThreshold(1);
        tvAutoDriverName.setAdapter(autoDriverAdapter);
        tvAutoDriverName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (tvAutoDriverName != null)
                    tvAutoDriverName.showDropDown();
            }
        });
        tvAutoDriverName.setOnTouchListener((v, event) -> {
            tvAutoDriverName.showDropDown();
            return false;
        });

        tvAutoDriverName.setOnItemClickListener((parent, view, position, id) -> {
            tvAutoDriverName.setError(null);
            // setText on the next line fires the text watcher, which clears the mobile field. The
            // mobile number is therefore written only after the name.
            selectedDriver = (DriverModel) parent.getItemAtPosition(position);
            tvAutoDriverName.setText(selectedDriver.getFull_name());
            etDriverMobile.setText(selectedDriver.getMobile());
        });


        tvAutoDriverName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputText = s.toString().trim();
                // Any edit to the name clears the mobile field, so a number shown for an earlier
                // driver never stays next to a different name.
                etDriverMobile.setText("");
                if (autoDriverAdapter.getCount() > 0) {
                    autoDriverAdapter.getFilter().filter(inputText);
                    tvAutoDriverName.showDropDown();
                }
            }
        });
    }

    /**
     * Loads the outlet's vehicles. With no connection it only shows a toast, and the list stays
     * empty.
     */
    private void fetchVehicles() {
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            return;
        }
        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<Vehicle>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // The subscription is tracked so that onDestroy can dispose it and no callback
                // runs against a destroyed screen.
                disposable.add(d);
            }

            @Override
            public void onNext(@NonNull ResponseClass<List<Vehicle>> arrayListResponseClass) {
                // Replaces the contents of the shared list rather than the list itself, because
                // the adapter and filter hold this same reference.
                vehicles.clear();
                vehicles.addAll(arrayListResponseClass.getData());
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // handlerNetworkError, inherited from SuperActivity, reports the failure. The
                // vehicle list keeps whatever it held before.
                progressDialog.dismiss();
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
                // Redraws the adapter once the full list has arrived.
                autoVehicleAdapter.refresh();
            }
        }, APIClient.getApiService("https://api.example/api/v1/outlet/credit-customer/").getAllVehicles(MyPreferences.getStringValue(this, Const.AUTHKEY)));
    }

    /**
     * Loads the outlet's drivers the same way fetchVehicles loads vehicles, refreshing the driver
     * adapter on completion.
     */
    public void fetchDrivers() {
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            return;
        }
        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<DriverModel>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onNext(@NonNull ResponseClass<List<DriverModel>> arrayListResponseClass) {
                // Refills the shared drivers list in place so that the adapter, the filter and
                // getDriverFor all see the new entries.
                drivers.clear();
                drivers.addAll(arrayListResponseClass.getData());
            }

            @Override
            public void onError(@NonNull Throwable e) {
                progressDialog.dismiss();
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
                autoDriverAdapter.refresh();
            }
        }, APIClient.getApiService("https://api.example/api/v1/").getAllDriversNew(MyPreferences.getStringValue(this, Const.AUTHKEY)));
    }

    /**
     * Sets up the date field, the product and fill-type spinners, and the update button.
     */
    private void setEventListeners() {
        etFuelingDate.setOnClickListener(view -> {
            showDatePicker();
        });

        adapter_products = new ArrayAdapter<CharSequence>(this, R.layout.dropdown_spinnerview, products);
        adapter_products.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnFuelType.setAdapter(adapter_products);
        comparevalue = fueltype;
        if (comparevalue != null) {
            // getPosition returns -1 for a name not in products, which makes the selection land on
            // position 0.
            int spinnerPosition = adapter_products.getPosition(comparevalue);
            spnFuelType.setSelection(spinnerPosition + 1);
        }

        spnFuelType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String product = (String) parent.getItemAtPosition(pos);
                SharedPreferences pref = getSharedPreferences("userdetails", MODE_PRIVATE);
                // Rebuilds productIds from the stored string. For example, ["3","7"] loses its
                // brackets and splits into the entries "3" and "7"; the quotes are stripped later
                // in updateAlert.
                String str = pref.getString("outletproductsids", "");
                try {
                    String substring = str.replace("[", "").replace("]", "");
                    productIds = new ArrayList<String>(Arrays.asList(substring.split(",")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.Select_fillingtype, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // HintSpinnerAdapter wraps the fill-type array adapter with its own item layout.
        spnFillType.setAdapter(new HintSpinnerAdapter(
                arrayAdapter, R.layout.filltype_spinneritems, this));
        spnFillType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String selected_item = (String) parent.getItemAtPosition(pos);
                // The quantity is cleared on every fill-type selection. This is why setAlertDetail
                // detaches this listener while it restores a saved quantity.
                etFillQuantity.setText("");

                // The amount and litre branches show the quantity field with the matching hint and
                // min/max filter, and re-check the editable box. The full-tank branch hides both,
                // because no quantity is sent.
                if (selected_item != null && selected_item.equalsIgnoreCase("amount")) {
                    etFillQuantity.setVisibility(View.VISIBLE);
                    etFillQuantity.setHint("Enter Amount *");
                    etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(Const.MIN_AMOUNT, Const.MAX_AMOUNT)});
                    chkIsEditable.setVisibility(View.VISIBLE);
                    chkIsEditable.setChecked(true);
                } else {
                    if (selected_item != null && selected_item.equalsIgnoreCase(Const.FULL_TANK_V)) {
                        etFillQuantity.setVisibility(View.GONE);
                        chkIsEditable.setVisibility(View.GONE);
                    } else {
                        etFillQuantity.setVisibility(View.VISIBLE);
                        etFillQuantity.setHint("Enter Litre/Kg *");
                        etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMaxForLitre(Const.MIN_LITRE, Const.MAX_LITRE)});
                        chkIsEditable.setVisibility(View.VISIBLE);
                        chkIsEditable.setChecked(true);

                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The request is sent only when every validation rule passes.
        btnUpdate.setOnClickListener(view -> {
            if (isValidData()) {
                updateAlert();
            }
        });
    }

    @NonNull
    private String initData() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupBackNavigation(toolbar);
        progressDialog = new SpotsDialog(this, R.style.Custom);
        alertid = getIntent().getStringExtra("id");
        gson = new Gson();
        SharedPreferences pref = getSharedPreferences("userdetails", MODE_PRIVATE);
        String jsonResponse = pref.getString("outletproducts", "");
        outletid = pref.getString("outletid", "");
        authkey = pref.getString(Const.AUTHKEY, "");
        return jsonResponse;
    }

    private void findViewByIds() {
        etDriverMobile = findViewById(R.id.etDriverMobile);
        etFuelingDate = findViewById(R.id.etFuelingDate);
        etFuelingInterval = findViewById(R.id.etFuelingInterval);
        spnFuelType = findViewById(R.id.spnFuelType);
        spnFillType = findViewById(R.id.spnFillType);
        etFillQuantity = findViewById(R.id.etFillQuantity);
        // The quantity field stays hidden until a fill type decides whether it is needed.
        etFillQuantity.setVisibility(View.GONE);
        btnUpdate = findViewById(R.id.btnUpdate);
        tvAutoVehicleNumber = findViewById(R.id.tvAutoVehicleNumber);
        tvAutoDriverName = findViewById(R.id.tvAutoDriverName);
        chkIsEditable = findViewById(R.id.chkIsEditable);
    }

    private boolean isValidData() {

        String vehicle = tvAutoVehicleNumber.getText().toString().trim();
        String driver = tvAutoDriverName.getText().toString().trim();
        String fillDate = etFuelingDate.getText().toString().trim();
        String fillInterval = etFuelingInterval.getText().toString().trim();
        String selectedProduct = spnFuelType.getSelectedItem() != null ? spnFuelType.getSelectedItem().toString().trim() : "";
        String fillType = spnFillType.getSelectedItem() != null ? spnFillType.getSelectedItem().toString().trim() : "";
        String fillQuantity = etFillQuantity.getText().toString().trim();

        // Clears errors left from an earlier attempt so that only the current failure is shown.
        tvAutoVehicleNumber.setError(null);
        tvAutoDriverName.setError(null);
        etFuelingDate.setError(null);
        etFuelingInterval.setError(null);
        etFillQuantity.setError(null);

        // Resolves the typed text to list entries. These fields are what updateAlert sends, so an
        // item picked earlier is replaced by the match for the current text.
        selectedVehicle = getVehicleFor(vehicle);
        selectedDriver = getDriverFor(driver);

        if (vehicle.isEmpty()) {
            tvAutoVehicleNumber.setError("Vehicle/Machine Number is required");
            tvAutoVehicleNumber.requestFocus();
            return false;
        }else if (selectedVehicle == null) {
            tvAutoVehicleNumber.setError("Invalid Vehicle/Machine number");
            tvAutoVehicleNumber.requestFocus();
            return false;
        }else if (!driver.isEmpty() && selectedDriver == null) {
            tvAutoDriverName.setError("Invalid driver/rep name");
            tvAutoDriverName.requestFocus();
            return false;
        } else if (fillDate.isEmpty()) {
            etFuelingDate.setError("Select Fueling Date");
            etFuelingDate.requestFocus();
            return false;
        } else if (fillInterval.isEmpty()) {
            etFuelingInterval.setError("Enter Fueling Interval!");
            etFuelingInterval.requestFocus();
            return false;
        } else if (selectedProduct.isEmpty()) {
            Toast.makeText(EditAlertActivity.this, "Select Product", Toast.LENGTH_SHORT).show();
            return false;
        } else if (fillType.isEmpty()) {
            Toast.makeText(EditAlertActivity.this, "Select Fill Type", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!fillType.equalsIgnoreCase(Const.FULL_TANK_V)) {
            if (fillType.equalsIgnoreCase("amount")) {
                if (fillQuantity.isEmpty()) {
                    etFillQuantity.setError("Enter Amount");
                    etFillQuantity.requestFocus();
                    return false;
                } else if (Float.parseFloat(fillQuantity) <= 0) {
                    etFillQuantity.setError("Amount must be greater than 0");
                    etFillQuantity.requestFocus();
                    return false;
                }
            } else {
                if (fillQuantity.isEmpty()) {
                    etFillQuantity.setError("Enter Litre/Kg");
                    etFillQuantity.requestFocus();
                    return false;
                } else if (Float.parseFloat(fillQuantity) <= 0) {
                    etFillQuantity.setError("Litre/Kg must be greater than 0");
                    etFillQuantity.requestFocus();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the first vehicle whose trimmed number equals the text, ignoring case, or null when
     * none matches or the list is still empty.
     */
    private Vehicle getVehicleFor(String vehicle) {
        for (Vehicle v : vehicles) {
            if (v.getVehiclenumber().trim().equalsIgnoreCase(vehicle)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Returns the first driver whose full name equals the text, ignoring case, or null. The stored
     * names are not trimmed here, while the typed text has already been trimmed by isValidData.
     */
    private DriverModel getDriverFor(String driver) {
        for (DriverModel d : drivers) {
            if (d.getFull_name().equalsIgnoreCase(driver)) {
                return d;
            }
        }
        return null;
    }

    private void updateAlert() {
        // Builds an AddAlertpojo from the validated inputs and sends it as an update for alertid.
        // The result is handled asynchronously in the Retrofit callback.
        AlertModel alertModel = (AlertModel) getIntent().getSerializableExtra("ALERT_ITEM");
        String fillDate = etFuelingDate.getText().toString();
        String fillInterval = etFuelingInterval.getText().toString();
        // The amount and the litre value both come from the same quantity field. The fill type
        // decides which of the two is sent.
        String litre = etFillQuantity.getText().toString().trim();
        String amount = etFillQuantity.getText().toString().trim();
        try {
            // Formats the value with two decimals and a dot separator, so "12.5" becomes "12.50".
            // If parsing fails, as with the empty field for a full tank, the raw text is kept.
            amount = String.format(Locale.US, "%.2f", Float.valueOf(amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            litre = String.format(Locale.US, "%.2f", Float.valueOf(litre));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int positionOfProductId = spnFuelType.getSelectedItemPosition();
        if (fillDate != "" && positionOfProductId >= 0 && spnFillType.getSelectedItem() != null) {
            if (!MyUtils.hasInternetConnection(this)) {
                Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                return;
            }
            progressDialog.show();
            String fillType = spnFillType.getSelectedItem().toString();
            // The spinner position indexes productIds, so the outletproducts and outletproductsids
            // preferences must list products in the same order.
            String productNo = productIds.get(positionOfProductId).replace("\"", "").trim();
            SharedPreferences pref = getSharedPreferences("userdetails", MODE_PRIVATE);
            String outletid = pref.getString("outletid", "");
            String authkey = pref.getString(Const.AUTHKEY, "");
            AddAlertpojo addAlertpojo = new AddAlertpojo();
            // The editable flag is set only when the checkbox is shown. For a full-tank fill it
            // stays at the pojo's default.
            if (chkIsEditable.getVisibility() == View.VISIBLE) {
                addAlertpojo.set_editable(chkIsEditable.isChecked());
            }
            addAlertpojo.setVehicle(selectedVehicle.getId() + "");
            if (selectedDriver != null) {
                addAlertpojo.setDriver(selectedDriver.getId());
            }
            // The date is typed in the app's display format and converted to the server format
            // before sending.
            addAlertpojo.setFill_date(MyUtils.dateToString(Const.APP_DATE_FORMAT, Const.SERVER_DATE_FORMAT, fillDate));
            addAlertpojo.setFilling_interval(fillInterval);
            addAlertpojo.setProduct(productNo);
            // Exactly one of amount and litre carries the value; the other is "0". A full tank
            // sends zero for both with the FULL_TANK_K fill type.
            if (fillType.equalsIgnoreCase(Const.FULL_TANK_V)) {
                addAlertpojo.setAmount("0");
                addAlertpojo.setLitre("0");
                addAlertpojo.setFill_type(Const.FULL_TANK_K);
            } else {
                if (fillType.equalsIgnoreCase("amount")) {
                    addAlertpojo.setAmount(amount);
                    addAlertpojo.setLitre("0");
                    addAlertpojo.setFill_type("amount");
                } else {
                    addAlertpojo.setLitre(litre);
                    addAlertpojo.setAmount("0");
                    addAlertpojo.setFill_type("litre");
                }
            }

            APIClient.getRetroClient("https://api.example/api/v1/").create(FuelwareAPI.class).updateeditalertdetails(authkey, Const.content_type, addAlertpojo, outletid, alertid).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    // On success the data object is parsed into an AlertModel and published on
                    // RxBus under EDIT for any subscriber, and the screen closes. If parsing
                    // fails, the exception is only printed and the screen stays open.
                    if (response.isSuccessful()) {
                        try {
                            String respnseResult = response.body().string();
                            JSONObject responseObj = new JSONObject(respnseResult);
                            JSONObject jsonObject = responseObj.getJSONObject("data");
                            MLog.showLongToast(getApplicationContext(), "Alert updated successfully.");
                            AlertModel alert = new Gson().fromJson(jsonObject.toString(), AlertModel.class);
                            Map<Object, Object> payload = new HashMap<Object, Object>();
                            payload.put("EDIT", alert);
                            RxBus.getInstance().publish(payload);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            JSONObject errObj = new JSONObject(response.errorBody().string());
                            // Only the first message of the first error key found is shown,
                            // checked in the order litre, amount, filling_interval, fill_date,
                            // fill_type. Any other error falls back to the top-level message.
                            if (errObj.has("errors")) {
                                JSONObject errors = errObj.getJSONObject("errors");
                                if (errors.has("litre")) {
                                    String errormsg = errors.getJSONArray("litre").get(0).toString();
                                    etFillQuantity.setError(errormsg);
                                    etFillQuantity.requestFocus();
                                } else if (errors.has("amount")) {
                                    String errormsg = errors.getJSONArray("amount").get(0).toString();
                                    etFillQuantity.setError(errormsg);
                                    etFillQuantity.requestFocus();
                                } else if (errors.has("filling_interval")) {
                                    String errormsg = errors.getJSONArray("filling_interval").get(0).toString();
                                    etFuelingInterval.setError(errormsg);
                                    etFuelingInterval.requestFocus();
                                } else if (errors.has("fill_date")) {
                                    String errormsg = errors.getJSONArray("fill_date").get(0).toString();
                                    etFuelingDate.setError(errormsg);
                                    etFuelingDate.requestFocus();
                                }else if (errors.has("fill_type")) {
                                    String errormsg = errors.getJSONArray("fill_type").get(0).toString();
                                    Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), errObj.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), errObj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A body that is not JSON, or one without a message, ends up here and
                            // shows the generic error text.
                            Toast.makeText(getApplicationContext(), Const.ERROR_MSG, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), Const.ERROR_MSG, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "All Fields are mandatory!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills every input from the ALERT_ITEM intent extra. It is also used by the clear menu item,
     * which restores these saved values.
     */
    private void setAlertDetail() {
        AlertModel alertModel = (AlertModel) getIntent().getSerializableExtra("ALERT_ITEM");
        tvAutoVehicleNumber.setText(alertModel.getVehicle_number());

        // A missing driver can arrive as the literal text "null", so that case is treated like an
        // empty name.
        if (!alertModel.getDriver_name().isEmpty() && !alertModel.getDriver_name().equals("null")) {
            tvAutoDriverName.setText(alertModel.getDriver_name());
            // The mobile number is written after the name, because setting the name triggers the
            // watcher that clears the mobile field.
            etDriverMobile.setText(alertModel.getDriver_mobile().trim());
        } else {
            tvAutoDriverName.setText("");
            etDriverMobile.setText("");
        }
        etFuelingInterval.setText(alertModel.getFilling_interval());
        if (alertModel.getProduct() != null) {
            int spinnerPosition = adapter_products.getPosition(alertModel.getProduct());
            spnFuelType.setSelection(spinnerPosition);
        }
        etFuelingDate.setText(alertModel.getFormattedFillDate());
        // The fill-type listener is detached while the selection changes. Otherwise it would clear
        // the quantity restored below and re-check the editable box.
        AdapterView.OnItemSelectedListener listener = spnFillType.getOnItemSelectedListener();
        spnFillType.setOnItemSelectedListener(null);
        etFillQuantity.setVisibility(View.VISIBLE);

        if (alertModel.getFill_type().equalsIgnoreCase(Const.FULL_TANK_K)) {
            // The fixed positions 3, 1 and 2 select full tank, amount and litre in the fill-type
            // spinner's item order.
            spnFillType.setSelection(3, false);
            etFillQuantity.setVisibility(View.GONE);
            etFillQuantity.setText("");
            chkIsEditable.setVisibility(View.GONE);
        } else if (alertModel.getFill_type().equalsIgnoreCase("amount")) {
            etFillQuantity.setHint("Enter Amount");
            spnFillType.setSelection(1, false);
            // The stored value is shown with two decimals. For example, an amount of "500" is
            // displayed as "500.00".
            float f = MyUtils.parseFloat(alertModel.getAmount());
            etFillQuantity.setText(String.format(Locale.US, "%.2f", f));
            etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(Const.MIN_AMOUNT, Const.MAX_AMOUNT)});
            chkIsEditable.setVisibility(View.VISIBLE);
        } else {
            etFillQuantity.setHint("Enter Litre/Kg");
            spnFillType.setSelection(2, false);
            float f = MyUtils.parseFloat(alertModel.getLitre());
            etFillQuantity.setText(String.format(Locale.US, "%.2f", f));
            etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMaxForLitre(Const.MIN_LITRE, Const.MAX_LITRE)});
            chkIsEditable.setVisibility(View.VISIBLE);
        }
        // The listener is restored so that later user choices reset the quantity again.
        spnFillType.setOnItemSelectedListener(listener);
        // The editable state comes from the saved alert, overriding the checkbox state set by the
        // listener.
        chkIsEditable.setChecked(alertModel.is_editable());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_indent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The clear item restores the values loaded from the intent rather than blanking the form.
        if (itemId == R.id.clear_indent_menu) {
            setAlertDetail();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the picked date and writes it to the date field in the app's display format.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Builds the date as year-month-day with zero padding. The picker's month is
            // zero-based, so month index 2 and day 5 become the segments "03" and "05".
            String date_selected = String.valueOf(year) + "-"
                    + (((monthOfYear + 1) < 10) ? "0" + (monthOfYear + 1) : ((monthOfYear + 1)))
                    + "-" + (((dayOfMonth) < 10) ? "0" + (dayOfMonth) : (dayOfMonth));

            etFuelingDate.setText(MyUtils.dateToString(Const.SERVER_DATE_FORMAT,Const.APP_DATE_FORMAT,date_selected));
        }
    };

    /**
     * Opens a date picker that starts at the current date.
     */
    private void showDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        calender = Calendar.getInstance();
        Bundle args = new Bundle();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, ondate,
                calender.get(Calendar.YEAR), calender.get(Calendar.MONTH),
                calender.get(Calendar.DAY_OF_MONTH));
        // The minimum date is one second before now, so past days cannot be chosen while today
        // stays selectable.
        long date1 = System.currentTimeMillis() - 1000;
        datePickerDialog.getDatePicker().setMinDate(date1);

        datePickerDialog.show();

        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
    }

    /**
     * Looks up the selected name's index in driverNames and reads the id from the JSON object at
     * the same index in driverArray. It returns 0 for an empty name or when the JSON lookup
     * throws.
     */
    public int getDriverId(String selectedDriverName, String[] driverNames) {
        int driverId = 0;
        if (!selectedDriverName.isEmpty()) {
            List<String> driverNamesList = new ArrayList<String>(Arrays.asList(driverNames));
            int position = driverNamesList.indexOf(selectedDriverName);
            try {
                JSONObject jsonObject = driverArray.getJSONObject(position);
                driverId = jsonObject.getInt("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return driverId;
    }

    /**
     * Uses the same index lookup as getDriverId but reads the mobile field. It returns an empty
     * string for an empty name or when the JSON lookup throws.
     */
    public String getDriverMobile(String selectedDriverName, String[] driverNames) {
        String driverMobile = "";
        if (!selectedDriverName.isEmpty()) {
            List<String> driverNamesList = new ArrayList<String>(Arrays.asList(driverNames));
            int position = driverNamesList.indexOf(selectedDriverName);
            try {
                JSONObject jsonObject = driverArray.getJSONObject(position);
                driverMobile = jsonObject.getString("mobile");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return driverMobile;
    }

    /**
     * The driver resolved from the name field. It stays null when no driver is given, and then no
     * driver is sent with the update.
     */
    private DriverModel selectedDriver;

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it does not outlive the activity's window.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
        // Disposes any fetch still in flight, so its callbacks no longer touch the views or the
        // dialog.
        disposable.clear();
    }
}
