/*
 * Collects a fuel indent (vehicle, optional driver, product, fill type, quantity and fueling date)
 * and posts it to the backend, then offers to create a recurring fueling alert for the same
 * vehicle. onCreate wires the views and adapters, prefills the form from an indent passed in the
 * intent, and starts fetching vehicles and drivers into lists that both the autocomplete filters
 * and the validation lookups read. Pressing the raise button runs isValidData, which resolves the
 * typed vehicle and driver text to fetched objects, and then addIndent, which builds an
 * IndentModel and posts it. On success the saved indent is published on RxBus, and the activity
 * either finishes or opens a dialog whose create button calls addAlert. The setup order in
 * onCreate matters because getExtra reads productTypes, which only setupProductSpinner fills.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.adapters.CustomAutoCompleteAdapter;
import app.pelnozo.com.fuelwareproject2.adapters.HintSpinnerAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.modelclasses.AddAlertpojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.DriverModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.ProductType;
import app.pelnozo.com.fuelwareproject2.modelclasses.Vehicle;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dmax.dialog.SpotsDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state is shared across the listeners and network callbacks through these fields. The
 * selections are filled by dropdown taps or by isValidData, and the lists are filled by the fetch
 * methods.
 */
public class AddIndentActivity extends SuperActivity {
    AlertDialog progressDialog;
    Gson gson;
    /**
     * Parsed from preferences in setupProductSpinner. The product spinner code treats position 0
     * as "nothing chosen", so spinner position p maps to index p - 1 here.
     */
    private List<ProductType> productTypes;
    /**
     * Set by the product spinner listener: null for position 0, otherwise the matching entry of
     * productTypes.
     */
    private ProductType selecteProductType;
    Spinner spnProductType;
    EditText etFuelingDate, etFillQuantity, etDriverMobile;
    TextView tvTotalAmount, indentnumhint;
    Spinner spnFillType;
    Button btnRaiseIndent;
    Calendar calender;
    /**
     * Set by getExtra from the "id" extra when the launch type is "re-raise", and reset to 0 for
     * "alert-raise".
     */
    Integer cancelIndentID = 0;
    private HintSpinnerAdapter spnProductAdapter, spnFillTypeAdapter;
    AutoCompleteTextView tvAutoVehicleNumber, tvAutoDriverName;
    CustomAutoCompleteAdapter<Vehicle> autoVehicleAdapter;
    CustomAutoCompleteAdapter<DriverModel> autoDriverAdapter;
    /**
     * Set when a dropdown item is tapped, and overwritten by isValidData from the typed text.
     * addIndent reads it, so it is only non-null there because validation ran first.
     */
    private Vehicle selectedVehicle;
    /**
     * Null means no driver; the driver is optional and addIndent only sends its id when this is
     * set.
     */
    private DriverModel selectedDriver;
    /**
     * These list instances are handed to the adapters and read by the filter callbacks and the
     * getVehicleFor/getDriverFor lookups. The fetch methods therefore clear and refill them in
     * place instead of assigning new lists.
     */
    private List<Vehicle> vehicles = new ArrayList<>();
    private List<DriverModel> drivers = new ArrayList<>();
    /**
     * Values taken from the indent passed in the intent; they stay empty when no indent is
     * supplied.
     */
    private String existingVehicleNumber = "", existingDriverName = "";
    private LinearLayout linlayDriverMobileNumber;
    private CheckBox chkIsEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_indent);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupBackNavigation(toolbar);
        setTitle("Add Fuel Indent");
        // Views must be bound before anything below touches them. setupProductSpinner must run
        // before getExtra, because getExtra searches productTypes to select the prefilled product.
        findViewsById();
        chkIsEditable.setVisibility(View.GONE);
        initData();
        prepareViews();
        setupProductSpinner();
        setupFillTypeSpinner();
        setVehicleAdapter();
        setDriverAdapter();
        getExtra();
        setEventListeners();
        fetchVehicles();
        fetchDrivers();
        // The button is disabled before validating so a second tap cannot send a duplicate indent.
        // It is re-enabled here on a validation failure, or later by addIndent's callbacks or its
        // no-connection branch.
        btnRaiseIndent.setOnClickListener(view -> {
            btnRaiseIndent.setEnabled(false);
            if (isValidData()) {
                addIndent();
            } else {
                btnRaiseIndent.setEnabled(true);
            }
        });
        // Runs last so the date field shows today even after getExtra has prefilled the other
        // fields.
        setFuelingDateAsToday();
    }

    /**
     * Feeds today's date through the same ondate listener the picker uses, so both paths produce
     * the same display format. A null view is accepted because onDateSet never reads it. Calendar
     * months are zero-based, which is what onDateSet expects.
     */
    private void setFuelingDateAsToday() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        ondate.onDateSet(null, year, month, day);
    }

    /**
     * Checks fields in a fixed order: vehicle, driver, date, product, fill type, then quantity.
     * The first failure sets an error or shows a toast, moves focus there and returns false, so
     * only one problem is reported per tap.
     */
    private boolean isValidData() {
        String vehicleNumber = tvAutoVehicleNumber.getText().toString().trim();
        String driverName = tvAutoDriverName.getText().toString().trim();
        String fuelingDate = etFuelingDate.getText().toString().trim();
        // A spinner with no adapter or no selection returns null here. The empty string then fails
        // the product check below.
        String product = spnProductType.getSelectedItem() != null ? spnProductType.getSelectedItem().toString().trim() : "";
        String fillType = spnFillType.getSelectedItem() != null ? spnFillType.getSelectedItem().toString().trim() : "";
        String fillQuantity = etFillQuantity.getText().toString().trim();

        // Clears errors left over from a previous attempt so only the current failure is shown.
        tvAutoVehicleNumber.setError(null);
        tvAutoDriverName.setError(null);
        etFuelingDate.setError(null);
        etFillQuantity.setError(null);

        // Re-resolves the text even if an item was tapped in the dropdown. Text that was edited
        // after a tap therefore becomes null or a different matching vehicle.
        selectedVehicle = getVehicleFor(vehicleNumber);
        selectedDriver = getDriverFor(driverName);

        if (vehicleNumber.isEmpty()) {
            tvAutoVehicleNumber.setError("Vehicle/Machine Number is required");
            tvAutoVehicleNumber.requestFocus();
            return false;
        } else if (selectedVehicle == null) {
            tvAutoVehicleNumber.setError("Invalid Vehicle/Machine Number");
            tvAutoVehicleNumber.requestFocus();
            return false;
        }

        // The driver is optional, but a typed name must match a known driver
        if (!driverName.isEmpty() && selectedDriver == null) {
            tvAutoDriverName.setError("Invalid driver/rep name");
            tvAutoDriverName.requestFocus();
            return false;
        }

        if (fuelingDate.isEmpty()) {
            etFuelingDate.setError("Select Fueling Date");
            etFuelingDate.requestFocus();
            return false;
        }

        if (product.isEmpty()) {
            Toast.makeText(this, "Select Product", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (fillType.isEmpty()) {
            Toast.makeText(this, "Select Fill Type", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Full tank needs no quantity. Any other fill type needs a positive number: for example
        // "0" or "0.00" is rejected as not greater than 0.
        if (!fillType.equalsIgnoreCase("full tank")) {
            String fill_type_str = spnFillType.getSelectedItem().toString().trim();
            String quantity = etFillQuantity.getText().toString().trim();
            // Only "amount" is treated as money; every other non-full-tank type is validated as
            // litre/kg.
            if (fill_type_str.equalsIgnoreCase("amount")) {
                if (quantity.isEmpty()) {
                    etFillQuantity.setError("Enter Amount");
                    etFillQuantity.requestFocus();
                    return false;
                }
                if (MyUtils.parseFloat(quantity) <= 0) {
                    etFillQuantity.setError("Amount must be greater than 0");
                    etFillQuantity.requestFocus();
                    return false;
                }
            } else {
                if (quantity.isEmpty()) {
                    etFillQuantity.setError("Enter Litre/Kg");
                    etFillQuantity.requestFocus();
                    return false;
                }
                if (MyUtils.parseFloat(quantity) <= 0) {
                    etFillQuantity.setError("Litre/Kg must be greater than 0");
                    etFillQuantity.requestFocus();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the vehicle autocomplete over the shared vehicles list. The listener draws each row
     * with the vehicle number and filters the list by prefix.
     */
    private void setVehicleAdapter() {
        autoVehicleAdapter = new CustomAutoCompleteAdapter<>(this, vehicles, new CustomAutoCompleteAdapter.SearchAdapterListener<Vehicle>() {
            @Override
            public void getView(int position, CustomAutoCompleteAdapter.MCustomHolder holder, Vehicle obj) {
                holder.itemName.setText(obj.getVehiclenumber());
            }

            @Override
            public List onPerformFiltering(String constraint) {
                List<Vehicle> filterList = new ArrayList<>();
                for (Vehicle vehicle : vehicles) {
                    // Keeps vehicles whose lowercased number starts with the constraint. For
                    // example, "ka0" keeps "KA01AB1234" but drops "MH02CD5678".
                    if (vehicle.getVehiclenumber().toLowerCase().startsWith(constraint)) {
                        filterList.add(vehicle);
                    }
                }
                return filterList;
            }
        });
        // Threshold 1 starts suggesting after one character. The focus and touch listeners below
        // open the dropdown even before anything is typed.
        tvAutoVehicleNumber.setThreshold(1);
        tvAutoVehicleNumber.setAdapter(autoVehicleAdapter);
        tvAutoVehicleNumber.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (tvAutoVehicleNumber != null) {
                    tvAutoVehicleNumber.showDropDown();
                }
            }
        });
        tvAutoVehicleNumber.setOnTouchListener((v, event) -> {
            tvAutoVehicleNumber.showDropDown();
            // Returning false lets the normal touch handling (cursor placement, focus) continue
            // after the dropdown opens.
            return false;
        });
        // A tapped item is stored directly, and the cursor is moved to the end of the filled-in
        // number.
        tvAutoVehicleNumber.setOnItemClickListener((parent, view, position, id) -> {
            tvAutoVehicleNumber.setError(null);
            selectedVehicle = (Vehicle) parent.getItemAtPosition(position);
            tvAutoVehicleNumber.setText(selectedVehicle.getVehiclenumber());
            tvAutoVehicleNumber.setSelection(selectedVehicle.getVehiclenumber().length());
        });
        tvAutoVehicleNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters only for non-empty text and only while the adapter currently holds
                // rows.
                if (s.length() > 0) {
                    if (autoVehicleAdapter.getCount() > 0) {
                        autoVehicleAdapter.getFilter().filter(s);
                        tvAutoVehicleNumber.showDropDown();
                    }
                }
            }
        });
    }

    /**
     * Same pattern as the vehicle autocomplete, but over the drivers list and matching on full
     * name. Picking a driver also reveals and fills the mobile-number row.
     */
    private void setDriverAdapter() {
        autoDriverAdapter = new CustomAutoCompleteAdapter<>(this, drivers, new CustomAutoCompleteAdapter.SearchAdapterListener<DriverModel>() {
            @Override
            public void getView(int position, CustomAutoCompleteAdapter.MCustomHolder holder, DriverModel obj) {
                holder.itemName.setText(obj.getFull_name());
            }

            @Override
            public List onPerformFiltering(String constraint) {
                List<DriverModel> filterList = new ArrayList<>();
                for (DriverModel driver : drivers) {
                    // Prefix match on the lowercased full name. For example, "ra" keeps "Ravi
                    // Kumar" but not "Arun Rao".
                    if (driver.getFull_name().toLowerCase().startsWith(constraint)) {
                        filterList.add(driver);
                    }
                }
                return filterList;
            }
        });
        tvAutoDriverName.setThreshold(1);
        tvAutoDriverName.setAdapter(autoDriverAdapter);
        tvAutoDriverName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (tvAutoDriverName != null) {
                    tvAutoDriverName.showDropDown();
                }
            }
        });
        tvAutoDriverName.setOnTouchListener((v, event) -> {
            tvAutoDriverName.showDropDown();
            return false;
        });
        tvAutoDriverName.setOnItemClickListener((parent, view, position, id) -> {
            tvAutoDriverName.setError(null);
            selectedDriver = (DriverModel) parent.getItemAtPosition(position);
            tvAutoDriverName.setText(selectedDriver.getFull_name());
            tvAutoDriverName.setSelection(selectedDriver.getFull_name().length());
            linlayDriverMobileNumber.setVisibility(View.VISIBLE);
            // This must come after setText above. setText fires the text watcher, which blanks the
            // mobile field, so setting the mobile first would leave it empty.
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
                // Unlike the vehicle watcher, this also filters on empty text. Any edit, including
                // the setText from an item tap, clears the shown mobile number.
                final String query = s.toString().trim();
                etDriverMobile.setText("");
                if (autoDriverAdapter.getCount() > 0) {
                    autoDriverAdapter.getFilter().filter(query);
                    tvAutoDriverName.showDropDown();
                }
            }
        });
    }

    /**
     * Skips the request with a toast when offline, leaving the drivers list empty so no typed
     * driver name validates. onNext replaces the list contents in place, and onComplete refreshes
     * the adapter so the dropdown shows them.
     */
    public void fetchDrivers() {
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            return;
        }
        String baseUrl = "https://backend.example/api/v1/";
        // Builds a service against the API base URL; the auth key from preferences is passed with
        // each call rather than stored in the client.
        FuelwareAPI service = APIClient.getRetroClient(baseUrl).create(FuelwareAPI.class);
        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<DriverModel>>>() {
            @Override
            public void onNext(ResponseClass<List<DriverModel>> response) {
                drivers.clear();
                drivers.addAll(response.getData());
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
                autoDriverAdapter.refresh();
            }
        }, service.getAllDriversNew(MyPreferences.getStringValue(this, Const.AUTHKEY)));
    }


    /**
     * Same flow as fetchDrivers, but for vehicles under the credit-customer path. Until it
     * completes, getVehicleFor finds nothing and validation rejects every vehicle number.
     */
    public void fetchVehicles() {
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            return;
        }
        String baseUrl = "https://backend.example/api/v1/outlet/credit-customer/";
        FuelwareAPI service = APIClient.getRetroClient(baseUrl).create(FuelwareAPI.class);
        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<Vehicle>>>() {
            @Override
            public void onNext(ResponseClass<List<Vehicle>> response) {
                vehicles.clear();
                vehicles.addAll(response.getData());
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
        }, service.getAllVehicles(MyPreferences.getStringValue(this, Const.AUTHKEY)));
    }

    /**
     * Runs only after isValidData returns true. It relies on selectedVehicle being non-null and a
     * product being chosen, builds the request body from the form, and posts it.
     */
    private void addIndent() {
        String fillingDateTime = etFuelingDate.getText().toString();
        String fillQuantity = etFillQuantity.getText().toString().trim();
        try {
            // Normalises the quantity to two decimals, for example "12.5" becomes "12.50". For
            // full tank the field is empty, Float.valueOf throws, and the empty text is kept, but
            // it is not sent in that case.
            fillQuantity = String.format(Locale.US, "%.2f", Float.valueOf(fillQuantity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String fillType = spnFillType.getSelectedItem().toString();
        IndentModel indentModel = new IndentModel();
        // The editable flag is only sent when the checkbox is shown, which the fill type listener
        // and getExtra do for amount and litre fills.
        if (chkIsEditable.getVisibility() == View.VISIBLE) {
            indentModel.set_editable(chkIsEditable.isChecked());
        }
        indentModel.setVehicle("" + selectedVehicle.getId());
        // The driver is optional, so an empty or missing driver id leaves the field unset.
        if (selectedDriver != null && !selectedDriver.getId().isEmpty()) {
            indentModel.setDriver(selectedDriver.getId());
        }
        // Undoes the spinner's position-0 offset: spinner position 2 selects productTypes[1].
        indentModel.setProduct("" + productTypes.get(spnProductType.getSelectedItemPosition() - 1).getId());
        // The date field holds the app display format; the server expects
        // Const.SERVER_DATE_FORMAT.
        indentModel.setFill_date(MyUtils.dateToString(Const.APP_DATE_FORMAT, Const.SERVER_DATE_FORMAT, fillingDateTime));

        // Exactly one of amount and litre carries the value. Full tank sends "0" for both,
        // "amount" sends the amount, and every other type is sent as "litre".
        if (fillType.equalsIgnoreCase(Const.FULL_TANK_V)) {
            indentModel.setAmount("0");
            indentModel.setLitre("0");
            indentModel.setFill_type(Const.FULL_TANK_K);
        } else if (fillType.equalsIgnoreCase("amount")) {
            indentModel.setAmount(fillQuantity);
            indentModel.setLitre("0");
            indentModel.setFill_type("amount");
        } else {
            indentModel.setAmount("0");
            indentModel.setLitre(fillQuantity);
            indentModel.setFill_type("litre");
        }
        if (MyUtils.hasInternetConnection(this)) {
            progressDialog.show();
            // The outlet id and auth key come from the "userdetails" preferences, unlike the fetch
            // methods, which read the auth key through MyPreferences.
            SharedPreferences userdetails = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            String outletid = userdetails.getString("outletid", "");
            String authkey = userdetails.getString(Const.AUTHKEY, "");
            String baseUrl = "https://backend.example/api/v1/outlet/credit-customer/";
            // The outlet id becomes a path segment, so the client's base URL must end with "/".
            FuelwareAPI apiService = APIClient.getRetroClient(baseUrl + outletid + "/").create(FuelwareAPI.class);
            apiService.saveindentdetail(authkey, Const.content_type, indentModel).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The button and progress dialog are reset first so that every response path,
                    // including parse failures, leaves the form usable.
                    btnRaiseIndent.setEnabled(true);
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        try {
                            String result = response.body().string();
                            JSONObject resultObject = new JSONObject(result);
                            JSONObject jsonObject = resultObject.getJSONObject("data");
                            // The saved indent from the server's "data" object, not the local
                            // request body, is what gets published and used for the alert. It
                            // carries ids such as vehicle_id and product_id.
                            IndentModel indentModel = new Gson().fromJson(jsonObject.toString(), IndentModel.class);
                            MLog.showLongToast(getApplicationContext(), "Indent raised successfully.");
                            // Other screens subscribed to RxBus receive the new indent under the
                            // key "ADD".
                            Map<Object, Object> map = new HashMap<>();
                            map.put("ADD", indentModel);
                            RxBus.getInstance().publish(map);
                            // A missing "alert_exist" counts as false, so the alert dialog is
                            // offered; when it is true the activity simply closes.
                            boolean alert_exist = false;
                            if (jsonObject.has("alert_exist")) {
                                alert_exist = jsonObject.getBoolean("alert_exist");
                            }
                            if (alert_exist) {
                                finish();
                            } else {
                                setAlertForIndent(indentModel);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Validation failures arrive in the error body. A "success": false
                            // message is toasted, and each field's first error is routed to the
                            // matching view.
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            if (jsonObject.has("success") && jsonObject.has("message")) {
                                boolean success = jsonObject.getBoolean("success");
                                if (!success) {
                                    Toast.makeText(AddIndentActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                            if (jsonObject.has("errors")) {
                                JSONObject errors = jsonObject.getJSONObject("errors");
                                if (errors.has("litre")) {
                                    String litreError = errors.getJSONArray("litre").get(0).toString();
                                    etFillQuantity.setError(litreError);
                                }
                                // Both litre and amount errors go to the single quantity field; if
                                // the server returns both, the amount message overwrites the litre
                                // one.
                                if (errors.has("amount")) {
                                    String amountError = errors.getJSONArray("amount").get(0).toString();
                                    etFillQuantity.setError(amountError);
                                }
                                if (errors.has("product")) {
                                    String productError = errors.getJSONArray("product").get(0).toString();
                                    Toast.makeText(getApplicationContext(), productError, Toast.LENGTH_LONG).show();
                                }
                                if (errors.has("fill_date")) {
                                    String fillError = errors.getJSONArray("fill_date").get(0).toString();
                                    etFuelingDate.setError(fillError);
                                }
                                if (errors.has("fill_type")) {
                                    String fillTypeErrorMsg = errors.getJSONArray("fill_type").get(0).toString();
                                    Toast.makeText(getApplicationContext(), fillTypeErrorMsg, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            // An unreadable error body falls back to the generic error toast.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), Const.ERROR_MSG, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    btnRaiseIndent.setEnabled(true);
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), Const.ERROR_MSG, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            btnRaiseIndent.setEnabled(true);
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a dialog offering a fueling alert for the vehicle just indented. Cancel closes both
     * the dialog and the activity. Create requires a non-empty interval and hands the dialog and
     * its views to addAlert, so addAlert can close the dialog or show errors on them.
     */
    private void setAlertForIndent(IndentModel indentModel) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogof_indent_alert);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.button_profile_cancel);
        TextView tvCreate = (TextView) dialog.findViewById(R.id.button_profile_save);
        final EditText etFuelingInterval = (EditText) dialog.findViewById(R.id.etFuelingInterval);
        // Installs MyUtils.InputFilterMinMax with bounds 1 and 90 as the only filter on the
        // interval field.
        etFuelingInterval.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(1, 90)});
        String message = "Do you want to create fueling alert for Vehicle/Machine: " + indentModel.getVehicle_number();
        tvTitle.setText(message);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // With cancelable off, back presses and outside taps do not dismiss it, so the user must
        // choose cancel or create.
        dialog.setCancelable(false);

        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        tvCreate.setOnClickListener(v -> {
            final String fuallInterval = etFuelingInterval.getText().toString().trim();
            if (fuallInterval.isEmpty()) {
                etFuelingInterval.setError("Fuel Interval must be equal or greater than 1.");
                etFuelingInterval.requestFocus();
            } else {
                addAlert(fuallInterval, indentModel, dialog, tvCreate, etFuelingInterval);
            }
        });
    }


    private void findViewsById() {
        tvAutoVehicleNumber = (AutoCompleteTextView) findViewById(R.id.tvAutoVehicleNumber);
        tvAutoDriverName = (AutoCompleteTextView) findViewById(R.id.tvAutoDriverName);
        etDriverMobile = (EditText) findViewById(R.id.etDriverMobile);
        linlayDriverMobileNumber = (LinearLayout) findViewById(R.id.linlayDriverMobileNumber);
        etFuelingDate = (EditText) findViewById(R.id.etFuelingDate);
        tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        spnProductType = (Spinner) findViewById(R.id.spnProductType);

        etFillQuantity = (EditText) findViewById(R.id.etFillQuantity);
        // The quantity field stays hidden until a fill type of amount or litre is chosen.
        etFillQuantity.setVisibility(View.GONE);
        spnFillType = (Spinner) findViewById(R.id.spnFillType);
        btnRaiseIndent = (Button) findViewById(R.id.btnRaiseIndent);
        chkIsEditable = findViewById(R.id.chkIsEditable);
    }

    private void initData() {
        // Must exist before the fetch and save callbacks call show or dismiss on it.
        progressDialog = new SpotsDialog(this, R.style.Custom);
        gson = new Gson();
    }

    /**
     * The product list comes from JSON cached in preferences under Const.PRFS_PRODUCT_TYPES, not
     * from the network. If the stored value is missing or malformed, the exception is caught and
     * the spinner is left without an adapter.
     */
    private void setupProductSpinner() {
        try {
            Type type = new TypeToken<List<ProductType>>() {
            }.getType();
            productTypes = gson.fromJson(MyPreferences.getStringValue(this, Const.PRFS_PRODUCT_TYPES), type);
            List<String> items = new ArrayList<>();
            for (ProductType productType : productTypes) {
                items.add(productType.getProduct());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dropdown_spinnerview, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // HintSpinnerAdapter wraps the product names with its own layout. Elsewhere, this
            // class treats position 0 as the unselected row.
            spnProductAdapter = new HintSpinnerAdapter(adapter, R.layout.product_spinneritems, this);
            spnProductType.setAdapter(spnProductAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fill type labels come from an array resource. getExtra selects positions 1, 2 and 3 for
     * amount, litre and full tank, so the order in this resource must match those positions.
     */
    private void setupFillTypeSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Select_fillingtype, R.layout.dropdown_spinnerview);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnFillTypeAdapter = new HintSpinnerAdapter(adapter, R.layout.filltype_spinneritems, this);
        spnFillType.setAdapter(spnFillTypeAdapter);
    }

    private void prepareViews() {
        // The driver mobile row stays hidden until a driver is picked or prefilled.
        linlayDriverMobileNumber.setVisibility(View.GONE);
    }

    private void setEventListeners() {
        spnProductType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    selecteProductType = null;
                } else {
                    selecteProductType = productTypes.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnFillType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every change of fill type clears the quantity, so a number typed as an amount
                // cannot be carried over as litres.
                String fillType = (String) parent.getItemAtPosition(position);
                etFillQuantity.setText("");
                if (fillType != null && fillType.equalsIgnoreCase("amount")) {
                    etFillQuantity.setVisibility(View.VISIBLE);
                    etFillQuantity.setHint("Enter Amount *");
                    // Amount and litre each install their own min/max filter from Const, replacing
                    // any filter set before.
                    etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(Const.MIN_AMOUNT, Const.MAX_AMOUNT)});
                    chkIsEditable.setVisibility(View.VISIBLE);
                } else if (fillType != null && fillType.toLowerCase().contains("litre")) {
                    etFillQuantity.setVisibility(View.VISIBLE);
                    etFillQuantity.setHint("Enter Litre/Kg *");
                    etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMaxForLitre(Const.MIN_LITRE, Const.MAX_LITRE)});
                    chkIsEditable.setVisibility(View.VISIBLE);
                } else if (fillType != null && fillType.equalsIgnoreCase(Const.FULL_TANK_V)) {
                    etFillQuantity.setVisibility(View.GONE);
                    chkIsEditable.setVisibility(View.GONE);
                }
                etFillQuantity.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        etFuelingDate.setOnClickListener(view -> showDatePicker());
    }

    /**
     * Builds a zero-padded year-month-day string and converts it to the display format. For
     * example, month index 2 and day 5 give "-03-05". Const.SERVER_DATE_FORMAT must describe this
     * year-month-day layout for the conversion to parse it.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month,
                              int dayOfMonth) {
            String sYear = String.valueOf(year);
            String sMonth = String.valueOf(month + 1);
            String sDay = String.valueOf(dayOfMonth);

            if ((month + 1) < 10) {
                sMonth = "0" + String.valueOf(month + 1);
            }
            if ((dayOfMonth) < 10) {
                sDay = "0" + String.valueOf(dayOfMonth);
            }
            String dateString = sYear + "-" + sMonth + "-" + sDay;
            etFuelingDate.setText(MyUtils.dateToString(Const.SERVER_DATE_FORMAT, Const.APP_DATE_FORMAT, dateString));
        }
    };
    SimpleDateFormat formatter = new SimpleDateFormat(Const.SERVER_DATE_FORMAT);

    /**
     * Opens a date picker that starts on today, with earlier days blocked.
     */
    private void showDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        calender = Calendar.getInstance();
        Bundle args = new Bundle();
        Integer year = calender.get(Calendar.YEAR);
        Integer month = calender.get(Calendar.MONTH);
        Integer day = calender.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, ondate, year, month, day);
        // One second before now keeps today within the allowed range while earlier days stay
        // blocked.
        long minDate = System.currentTimeMillis() - 1000;
        mDatePicker.getDatePicker().setMinDate(minDate);
        mDatePicker.show();
        datePickerFragment.setCallBack(ondate);
    }


    /**
     * Prefills the form from intent extras. When the intent has no "e-type" extra, calling
     * equalsIgnoreCase on null throws, and the catch at the end skips the whole prefill, leaving
     * the form blank. A missing "indent" extra ends the same way after the id handling.
     */
    public void getExtra() {
        try {
            if(getIntent().getStringExtra("e-type").equalsIgnoreCase("re-raise")){
                cancelIndentID = MyUtils.parseInteger(getIntent().getStringExtra("id"));
            } else if(getIntent().getStringExtra("e-type").equals("alert-raise")){
                cancelIndentID = 0;
            }
            IndentModel indentModel = (IndentModel) getIntent().getSerializableExtra("indent");
            existingVehicleNumber = indentModel.getVehicle_number();
            existingDriverName = indentModel.getDriver();
            // Setting the driver text fires its watcher, which clears the mobile field, so the
            // mobile is filled only afterwards.
            tvAutoVehicleNumber.setText(existingVehicleNumber);
            tvAutoDriverName.setText(existingDriverName);
            if (!existingDriverName.trim().isEmpty()) {
                linlayDriverMobileNumber.setVisibility(View.VISIBLE);
                etDriverMobile.setText(indentModel.getDriver_mobile());
            }
            String productName = indentModel.getProduct();
            int index = 0;
            for (ProductType productType : productTypes) {
                // The index is incremented before comparing, so it equals the spinner position
                // including the position-0 row. A match at productTypes[0] selects position 1.
                index++;
                if (productType.getProduct().equalsIgnoreCase(productName)) {
                    spnProductType.setSelection(index);
                }
            }
            String fillType = indentModel.getFill_type();
            // The fill type listener is detached while the selection changes, so its
            // quantity-clearing code does not wipe the prefilled value. It is restored at the end.
            final AdapterView.OnItemSelectedListener itemSelectedListener = spnFillType.getOnItemSelectedListener();
            spnFillType.setOnItemSelectedListener(null);
            if (fillType.equalsIgnoreCase(Const.FULL_TANK_K)) {
                spnFillType.setSelection(3, false);
                tvTotalAmount.setText("");
                etFillQuantity.setVisibility(View.GONE);
                etFillQuantity.setText("");
                chkIsEditable.setVisibility(View.GONE);
            } else if (fillType.equalsIgnoreCase("amount")) {
                etFillQuantity.setText("Enter Amount");
                spnFillType.setSelection(1, false);
                etFillQuantity.setVisibility(View.VISIBLE);
                // Shown with two decimals, so an amount of 150 appears as "150.00".
                float amount = MyUtils.parseFloat(indentModel.getAmount());
                etFillQuantity.setText(String.format(Locale.US, "%.2f", amount));
                etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(Const.MIN_AMOUNT, Const.MAX_AMOUNT)});
                chkIsEditable.setVisibility(View.VISIBLE);
            } else {
                etFillQuantity.setText("Enter Litre/Kg");
                spnFillType.setSelection(2, false);
                etFillQuantity.setVisibility(View.VISIBLE);
                float litre = MyUtils.parseFloat(indentModel.getLitre());
                etFillQuantity.setText(String.format(Locale.US, "%.2f", litre));
                etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMaxForLitre(Const.MIN_LITRE, Const.MAX_LITRE)});
                chkIsEditable.setVisibility(View.VISIBLE);
            }
            spnFillType.setOnItemSelectedListener(itemSelectedListener);
            etFillQuantity.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_indent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clearing resets the main fields, then refills the date with today, so the date field
        // never stays empty after a clear.
        if (item.getItemId() == R.id.clear_indent_menu) {
            tvAutoVehicleNumber.setText("");
            tvAutoDriverName.setText("");
            spnProductType.setSelection(0);
            etFuelingDate.setText("");
            spnFillType.setSelection(0);
            tvTotalAmount.setText("");
            etFillQuantity.setVisibility(View.GONE);
            etFillQuantity.setText("");
            setFuelingDateAsToday();
            return true;
        }
        // The toolbar's home arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Case-insensitive exact match on the trimmed stored number; the caller passes already-trimmed
     * text. The first match wins if numbers repeat. It returns null on no match or when the list
     * is still empty, for example before fetchVehicles completes or when offline.
     */
    private Vehicle getVehicleFor(String vehicleNumber) {
        for (Vehicle v : vehicles) {
            if (v.getVehiclenumber().trim().equalsIgnoreCase(vehicleNumber)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Same rule for drivers by full name. With two drivers of the same name, the first one in the
     * fetched order is always chosen.
     */
    private DriverModel getDriverFor(String driverName) {
        for (DriverModel driver : drivers) {
            if (driver.getFull_name().trim().equalsIgnoreCase(driverName)) {
                return driver;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog so its window is not left attached after the activity goes
        // away.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Creates a fueling alert from the indent the server returned, using its ids rather than
     * display names. On success it closes the dialog and the activity. On a rejected request the
     * dialog stays open, showing the interval error on its field or the server message as a toast.
     * When offline it returns before showing progress, leaving the dialog open.
     */
    private void addAlert(String interval, IndentModel indentModel, Dialog dialog, TextView tvCreate, EditText etFuelingInterval) {
        SharedPreferences userdetails = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        String prodids = userdetails.getString("outletproductsids", "");
        prodids = prodids.replace("[", "");
        prodids = prodids.replace("]", "");
        final List<String> prodidslist = new ArrayList<>(Arrays.asList(prodids.split(",")));
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.show();
        SharedPreferences sharedPreferences = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        String outletid = sharedPreferences.getString("outletid", "");
        String authkey = sharedPreferences.getString(Const.AUTHKEY, "");
        AddAlertpojo addAlertpojo = new AddAlertpojo();
        // Vehicle, driver and product are sent as the server-side ids from the saved indent; fill
        // type and quantities are copied as the server stored them.
        addAlertpojo.set_editable(indentModel.is_editable());
        addAlertpojo.setFilling_interval(interval);
        addAlertpojo.setVehicle(indentModel.getVehicle_id());
        addAlertpojo.setDriver(indentModel.getDriver_id());
        addAlertpojo.setFill_date(indentModel.getFill_date());
        addAlertpojo.setFill_date(indentModel.getFill_date());
        addAlertpojo.setProduct(indentModel.getProduct_id());
        addAlertpojo.setFill_type(indentModel.getFill_type());
        addAlertpojo.setAmount(indentModel.getAmount());
        addAlertpojo.setLitre(indentModel.getLitre());
        String strURL = "https://backend.example/api/v1/";
        FuelwareAPI apiService = APIClient.getApiService(strURL);
        // This call delivers the whole Response to onNext, so HTTP error statuses are handled
        // there, while onError only sees failures that produced no response.
        CallService.CallAPI2(apiService.createalert(authkey, Const.content_type, addAlertpojo, outletid), new CallServiceInterface<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        MLog.showLongToast(getApplicationContext(), "Alert added successfully.");
                        dialog.dismiss();
                        finish();
                    } else {
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        if (obj.has("errors")) {
                            JSONObject errors = obj.getJSONObject("errors");
                            if (errors.has("filling_interval")) {
                                String strInterval_error = errors.getJSONArray("filling_interval").get(0).toString();
                                etFuelingInterval.setError(strInterval_error);
                                etFuelingInterval.requestFocus();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                tvCreate.setEnabled(true);
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
                // The create button is re-enabled on both completion and error, so the user can
                // retry with a different interval.
                progressDialog.dismiss();
                tvCreate.setEnabled(true);
            }
        });
    }
}
