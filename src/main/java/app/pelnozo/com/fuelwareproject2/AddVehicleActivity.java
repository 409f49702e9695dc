/*
 * Collects a vehicle or machine's number, type, brand, model, tank capacity and mileage, and posts
 * them to the server with saveVehicle. On start it loads vehicle type names from the server into a
 * spinner; if that load fails, no type can be chosen and validation blocks saving. A click
 * disables the button and runs isValid, which stores the trimmed and formatted values in the
 * activity's string fields; addNewVehicle reads those fields to build the request, so it must run
 * only after isValid. On success the saved vehicle is published on RxBus under "ADD" and the
 * activity closes. On an error status each server message for a field is shown on its input.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.adapters.HintSpinnerAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.modelclasses.Vehicle;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddVehicleActivity extends SuperActivity {

    /**
     * The vehicletype EditText is used only to show type errors and to be cleared; the type value
     * itself comes from the spinner.
     */
    EditText vehiclebrand, vehiclenumber, vehicletype, vehiclemodel, tankcapacity, averagemileage;
    private Spinner spnVehicleType;
    Button btnAddVehicle;
    AlertDialog progressDialog;
    /**
     * Values written by isValid and read by addNewVehicle. type starts empty, so when the spinner
     * has nothing selected it stays "" and isValid rejects the form.
     */
    String brand, number, type = "", model, capacity, mileage;
    /**
     * Type names filled by fetchVehicleTypes and wrapped by the spinner's ArrayAdapter.
     */
    private List<String> vehicleTypes = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        setTitle("Add Vehicle/Machine");
        progressDialog = new SpotsDialog(this, R.style.Custom);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupBackNavigation(toolbar);
        vehiclebrand = (EditText) findViewById(R.id.add_vehicle_brand);
        vehiclenumber = (EditText) findViewById(R.id.add_vehicle_number);
        vehicletype = (EditText) findViewById(R.id.add_vehicle_type);
        vehiclemodel = (EditText) findViewById(R.id.add_vehicle_model);
        tankcapacity = (EditText) findViewById(R.id.add_vehicle_tankcapacity);
        averagemileage = (EditText) findViewById(R.id.add_vehicle_mileage);
        spnVehicleType = findViewById(R.id.spnVehicleType);
        btnAddVehicle = (Button) findViewById(R.id.btn_addvehicle);
        // setFilters replaces the view's whole filter array, so these calls override any filters
        // given in the layout. AllCaps turns typed letters to capitals, and the length caps are 20
        // for brand and model and 16 for the number.
        vehiclebrand.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(20)});
        vehiclemodel.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(20)});
        vehiclenumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(16)});
        // Mileage gets bounds of 1.0 and 100.0 and tank capacity 1.0 and 9999.0, passed to
        // MyUtils.InputFilterMinMax.
        averagemileage.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(1.0, 100.0)});
        tankcapacity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(1.0, 9999.0)});
        // The same disable, validate, re-enable pattern guards against double submission while a
        // save is running.
        btnAddVehicle.setOnClickListener((v -> {
            btnAddVehicle.setEnabled(false);
            if (isValid()) {
                addNewVehicle();
            } else {
                btnAddVehicle.setEnabled(true);
            }
        }));
        // The type list is requested once per activity creation; the spinner has no adapter until
        // that response is parsed.
        fetchVehicleTypes();
        setEventListeners();
    }

    /**
     * Without a connection this returns after a toast and the spinner stays empty, which leaves
     * type as "" and makes isValid fail until the screen is opened again with a connection.
     */
    private void fetchVehicleTypes() {
        if (!MyUtils.hasInternetConnection(AddVehicleActivity.this)) {
            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            return;
        }
        if (progressDialog == null)
            progressDialog = new SpotsDialog(AddVehicleActivity.this);
        progressDialog.show();
        String baseURL = BuildConfig.BASE_URL;
        // The request is built on a client for BuildConfig.BASE_URL and handed to
        // CallService.CallAPI together with the callbacks below. onNext, onError and onComplete
        // each dismiss the dialog, so whichever of them runs closes it.
        FuelwareAPI api = APIClient.getRetroClient(baseURL).create(FuelwareAPI.class);
        CallService.CallAPI(new CallServiceInterface<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    // The expected success body is {"success": true, "data": [type names]}. Each
                    // name is trimmed before it is shown.
                    // An error status carries its body in errorBody(); body() is null then.
                    JSONObject jObj = new JSONObject((response.isSuccessful() ? response.body() : response.errorBody()).string());
                    boolean success = jObj.getBoolean("success");
                    if (success) {
                        // Names are only appended, never cleared. This is the only code that fills
                        // the list, and it runs once from onCreate.
                        JSONArray vehicleTypeArray = jObj.getJSONArray("data");
                        for (int i = 0; i < vehicleTypeArray.length(); i++) {
                            vehicleTypes.add(vehicleTypeArray.getString(i).trim());
                        }
                        setVehicleTypeAdapter();
                    } else {
                        // When "success" is false, the server's "message" is shown only if both
                        // keys are present; any parse error here or above is printed and the
                        // spinner stays empty.
                        try {
                            if (jObj.has("success") && jObj.has("message")) {
                                success = jObj.getBoolean("success");
                                if (!success) {
                                    Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        }, api.getVehicleTypes(MyPreferences.getStringValue(this, Const.AUTHKEY)));
    }

    /**
     * Uses dropdown_spinnerview for the closed spinner and the platform
     * simple_spinner_dropdown_item for the open list, then wraps the adapter in HintSpinnerAdapter
     * with vehicletype_spinner_item before giving it to the spinner.
     */
    private void setVehicleTypeAdapter() {
        ArrayAdapter<String> noFilterSpinnerAdapter = new ArrayAdapter<>(AddVehicleActivity.this, R.layout.dropdown_spinnerview, vehicleTypes);
        noFilterSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        HintSpinnerAdapter noFilterhintSpinnerAdapter = new HintSpinnerAdapter(noFilterSpinnerAdapter, R.layout.vehicletype_spinner_item, AddVehicleActivity.this);
        spnVehicleType.setAdapter(noFilterhintSpinnerAdapter);
    }

    /**
     * Has side effects: it stores every value in the activity's string fields for addNewVehicle,
     * and it clears old errors before checking. Checks stop at the first failure and focus the
     * failing input.
     */
    private boolean isValid() {
        brand = vehiclebrand.getText().toString().trim();
        number = vehiclenumber.getText().toString().trim();
        if (spnVehicleType.getSelectedItem() != null)
            type = spnVehicleType.getSelectedItem().toString();
        model = vehiclemodel.getText().toString().trim();
        capacity = tankcapacity.getText().toString().trim();
        mileage = averagemileage.getText().toString().trim();
        try {
            // Formats with Locale.US so the decimal separator is always a dot, for example "12.5"
            // becomes "12.50" and "40" becomes "40.00". If parsing fails, including on empty text,
            // the exception is printed and the trimmed text is kept as is.
            capacity = String.format(Locale.US, "%.2f", Float.parseFloat(capacity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mileage = String.format(Locale.US, "%.2f", Float.parseFloat(mileage));
        } catch (Exception e) {
            e.printStackTrace();
        }
        vehiclebrand.setError(null);
        vehiclenumber.setError(null);
        vehicletype.setError(null);
        vehiclemodel.setError(null);
        tankcapacity.setError(null);
        averagemileage.setError(null);
        if (number.isEmpty()) {
            vehiclenumber.setError("Enter Vehicle/Machine Number.");
            vehiclenumber.requestFocus();
            return false;
        }
        // For example "AB" (2 characters) fails. The upper bound of 16 matches the LengthFilter
        // set on this field in onCreate.
        if (number.length() < 3 || number.length() > 16) {
            vehiclenumber.setError("Vehicle/Machine number must be at least 3 chars.");
            vehiclenumber.requestFocus();
            return false;
        }
        // The spinner cannot show an error itself, so the message goes on the vehicletype EditText
        // and the soft keyboard is hidden.
        if (type.isEmpty()) {
            vehicletype.setError("Enter Vehicle/Machine Type.");
            vehicletype.requestFocus();
            hideSoftKeyboard();
            return false;
        }
        // Because failed parsing leaves the text unchanged, an empty mileage is still "" here and
        // is caught. Brand, model and capacity get no local checks; the server's field errors
        // cover them.
        if (mileage.isEmpty()) {
            averagemileage.setError("Enter Mileage.");
            averagemileage.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Relies on the values isValid stored just before. The auth key comes from the private
     * "userdetails" preferences and is "" when none is stored.
     */
    private void addNewVehicle() {
        SharedPreferences sharedPreferences = getSharedPreferences("userdetails", Context.MODE_PRIVATE); // to make the file private where others can't access.
        String authKey = sharedPreferences.getString(Const.AUTHKEY, "");
        if (!MyUtils.hasInternetConnection(AddVehicleActivity.this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            btnAddVehicle.setEnabled(true);
            return;
        }
        progressDialog.show();
        Vehicle vehicle = new Vehicle();
        vehicle.setBrand(brand);
        vehicle.setVehiclenumber(number.toUpperCase());
        vehicle.setVehicletype(type);
        vehicle.setVehiclemodel(model);
        vehicle.setTankcapacity(capacity);
        vehicle.setMileage(mileage);
        // saveVehicle is created on a client for a fixed base URL, separate from the
        // BuildConfig.BASE_URL client that loads the vehicle types.
        String baseURL = "https://backend.example/api/v1/outlet/credit-customer/";
        APIClient.getRetroClient(baseURL).create(FuelwareAPI.class).saveVehicle(authKey, Const.content_type, vehicle)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The dialog is closed and the button re-enabled first, so both are
                        // correct even if parsing the body throws.
                        progressDialog.dismiss();
                        btnAddVehicle.setEnabled(true);
                        if (response.isSuccessful()) {
                            try {
                                String resp = response.body().string();
                                JSONObject jsonObj = new JSONObject(resp);
                                // The saved vehicle is expected under "data". Its "vehicle_number"
                                // is read for the toast before Gson maps the whole object into a
                                // Vehicle.
                                JSONObject data = jsonObj.getJSONObject("data");
                                String vNumber = data.getString("vehicle_number");
                                MLog.showToast(getApplicationContext(), "Vehicle/Machine " + vNumber + " added successfully.");
                                Vehicle addedVehicle = new Gson().fromJson(data.toString(), Vehicle.class);
                                Map<Object, Object> event = new HashMap<Object, Object>();
                                event.put("ADD", addedVehicle);
                                // Subscribers on the bus receive a one-entry map whose "ADD" key
                                // holds the saved vehicle; the activity then closes.
                                RxBus.getInstance().publish(event);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Each field under "errors" shows the first message in its array.
                                // Every match also takes focus, so with several errors the last
                                // one in this order keeps focus: brand and mileage errors together
                                // leave the cursor on mileage.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                if (jsonObject.has("errors")) {
                                    JSONObject errorObj = jsonObject.getJSONObject("errors");
                                    if (errorObj.has("brand")) {
                                        JSONArray brandErr = errorObj.getJSONArray("brand");
                                        String err = brandErr.get(0).toString();
                                        vehiclebrand.setError(err);
                                        vehiclebrand.requestFocus();
                                    }
                                    if (errorObj.has("tank_capacity")) {
                                        JSONArray capErr = errorObj.getJSONArray("tank_capacity");
                                        String err = capErr.get(0).toString();
                                        tankcapacity.setError(err);
                                        tankcapacity.requestFocus();
                                    }
                                    if (errorObj.has("vehicle_number")) {
                                        JSONArray vNumErr = errorObj.getJSONArray("vehicle_number");
                                        String err = vNumErr.get(0).toString();
                                        vehiclenumber.setError(err);
                                        vehiclenumber.requestFocus();
                                    }
                                    if (errorObj.has("vehicle_type")) {
                                        JSONArray vTypeErr = errorObj.getJSONArray("vehicle_type");
                                        String err = vTypeErr.get(0).toString();
                                        vehicletype.setError(err);
                                        vehicletype.requestFocus();
                                    }
                                    if (errorObj.has("vehicle_model")) {
                                        JSONArray modelErr = errorObj.getJSONArray("vehicle_model");
                                        String err = modelErr.get(0).toString();
                                        vehiclemodel.setError(err);
                                        vehiclemodel.requestFocus();
                                    }
                                    if (errorObj.has("mileage")) {
                                        JSONArray mileageErr = errorObj.getJSONArray("mileage");
                                        String err = mileageErr.get(0).toString();
                                        averagemileage.setError(err);
                                        averagemileage.requestFocus();
                                    }
                                }
                                // Read after the field errors are set, so a body without "message"
                                // still marks the fields. getString then throws, and the exception
                                // is only printed, so no toast appears.
                                String message = jsonObject.getString("message");
                                MLog.showLongToast(getApplicationContext(), message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // No response arrived; the general error message is shown and the entered
                    // values stay for a retry.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressDialog.dismiss();
                        btnAddVehicle.setEnabled(true);
                        Toast.makeText(getApplicationContext(), Const.ERROR_MSG, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_indent, menu);
        return true;
    }

    /**
     * Both menu checks run and the call always reaches the superclass, whichever item was chosen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_indent_menu) {
            clearAllFields();
        }
        //set effect on back button from toolbar
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties every input and sets the spinner back to position 0. The vehicletype error is not
     * cleared here, unlike the other fields' errors.
     */
    private void clearAllFields() {
        vehiclebrand.setError(null);
        vehiclenumber.setError(null);
        vehiclemodel.setError(null);
        tankcapacity.setError(null);
        averagemileage.setError(null);
        vehiclebrand.setText("");
        vehiclenumber.setText("");
        vehicletype.setText("");
        spnVehicleType.setSelection(0);
        vehiclemodel.setText("");
        tankcapacity.setText("");
        averagemileage.setText("");
    }

    /**
     * Dismisses the dialog because either request can still be running when the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    private void setEventListeners() {
    }
}
