/*
 * Lets the user edit an existing vehicle or machine, starting from the values passed in the
 * launching intent. onCreate reads the intent, binds the form, and starts fetchVehicleTypes; when
 * that request returns, the spinner gets its adapter and the form is filled again so the saved
 * type can be selected. On Update, isValid reads and normalises the form into the brand, number,
 * type, model, capacity and mileage fields, and updateVehicle sends those fields to the server.
 * After a successful save, the server's copy of the vehicle is published on RxBus under the key
 * "EDIT" and the screen closes.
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
import android.view.View;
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

public class EditVehicleActivity extends SuperActivity {

    EditText vBrand, vNumber, vType, vModel, vCapacity, vMileage;
    Button btnUpdate;
    /**
     * Only type starts as "", so type.isEmpty() in isValid is safe before any selection; the other
     * strings stay null until isValid first runs.
     */
    String brand, number, type = "";
    String model, capacity, mileage;
    /**
     * Server id of the vehicle being edited; it is sent with the update request.
     */
    Integer vId;
    AlertDialog progressDialog;
    private Spinner spnVehicleType;
    private ArrayAdapter<String> vehicleTypeAdapter;
    /**
     * Filled once from the server response; the spinner adapter wraps this same list.
     */
    private List<String> vehicleTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        setTitle("Update Vehicle/Machine");

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setupBackNavigation(toolbar);

        progressDialog = new SpotsDialog(this,R.style.Custom);

        // The "vId" extra must hold a decimal integer string, since Integer.valueOf throws on null
        // or on non-numeric text.
        vId = Integer.valueOf(getIntent().getStringExtra("vId"));
        vBrand=(EditText)findViewById(R.id.add_vehicle_brand);
        vNumber=(EditText)findViewById(R.id.add_vehicle_number);
        vType=(EditText)findViewById(R.id.add_vehicle_type);
        vModel=(EditText)findViewById(R.id.add_vehicle_model);
        vCapacity=(EditText)findViewById(R.id.add_vehicle_tankcapacity);
        vMileage=(EditText)findViewById(R.id.add_vehicle_mileage);
        spnVehicleType = (Spinner) findViewById(R.id.spnVehicleType);
        btnUpdate=(Button)findViewById(R.id.btn_addvehicle);
        btnUpdate.setText("Update");

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isValid()) {
                    updateVehicle();
                }

            }
        });

        // The types request is asynchronous, so showDataOnUI fills the text fields now, while the
        // adapter is still null and the type is not yet selected.
        fetchVehicleTypes();
        showDataOnUI();

        InputFilter allCaps = new InputFilter.AllCaps();
        InputFilter len20 = new InputFilter.LengthFilter(20);
        vBrand.setFilters(new InputFilter[]{allCaps, len20});
        vModel.setFilters(new InputFilter[]{allCaps, len20});
        InputFilter len16 = new InputFilter.LengthFilter(16);
        vNumber.setFilters(new InputFilter[]{allCaps, len16});
        // Mileage is limited to 1–100 and tank capacity to 1–9999 as the user types.
        vMileage.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(1.0, 100.0)});
        vCapacity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(1.0, 9999.0)});
    }

    /**
     * Loads the list of vehicle types for the spinner. With no connection it only shows a toast,
     * so the spinner never gets an adapter and isValid finds no type.
     */
    private void fetchVehicleTypes() {
        if (!MyUtils.hasInternetConnection(EditVehicleActivity.this)) {
            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            return;
        }

        if (progressDialog == null) {
            progressDialog = new SpotsDialog(this);
        }
        progressDialog.show();

        FuelwareAPI api = APIClient.getRetroClient("https://api.example/api/v1/").create(FuelwareAPI.class);
        String authKey = MyPreferences.getStringValue(this, Const.AUTHKEY);
        CallService.CallAPI(new CallServiceInterface<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> response) {
                // The dialog is dismissed in onNext, onError and onComplete, so it closes
                // whichever callback arrives.
                progressDialog.dismiss();
                try {
                    // An error status carries its body in errorBody(); body() is null then.
                    JSONObject responseJson = new JSONObject((response.isSuccessful() ? response.body() : response.errorBody()).string());
                    // On success each entry in "data" is trimmed and appended to vehicleTypes. The
                    // list is never cleared, so a second call would add duplicates.
                    if (responseJson.getBoolean("success")) {
                        JSONArray arr = responseJson.getJSONArray("data");
                        for (int i = 0; i < arr.length(); i++) {
                            vehicleTypes.add(arr.getString(i).trim());
                        }
                        setVehicleTypeAdapter();
                    } else {
                        try {
                            // A failure body shows its "message" only when both "success" and
                            // "message" are present; any other shape is logged and otherwise
                            // ignored.
                            if (responseJson.has("success") && responseJson.has("message")) {
                                if (!responseJson.getBoolean("success")) {
                                    String message = responseJson.getString("message");
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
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
        }, api.getVehicleTypes(authKey));
    }

    /**
     * Builds the spinner adapter from vehicleTypes and wraps it in HintSpinnerAdapter, then calls
     * showDataOnUI again now that the vehicle's type can be looked up in the adapter.
     */
    private void setVehicleTypeAdapter() {
        vehicleTypeAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_spinnerview, vehicleTypes);
        vehicleTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        /********set adapter to spinner*****************************************************************************************************/
        HintSpinnerAdapter msAdapter = new HintSpinnerAdapter(vehicleTypeAdapter, R.layout.vehicletype_spinner_item, this);
        spnVehicleType.setAdapter(msAdapter);
        showDataOnUI();
    }

    /**
     * Copies the intent extras into the form. It runs at creation, after the types load, and from
     * the clear menu item, where it throws away the user's edits.
     */
    private void showDataOnUI() {
        vBrand.setText(getIntent().getStringExtra("vBrand"));
        vNumber.setText(getIntent().getStringExtra("vNumber"));
        vModel.setText(getIntent().getStringExtra("vModel"));
        vCapacity.setText(getIntent().getStringExtra("vTankCapacity"));
        // The "vMileage" extra must be non-null. Its "Mileage: " prefix and any ".00" are
        // stripped, e.g. "Mileage: 15.00" becomes "15", while "15.50" is left as it is.
        String mileage = getIntent().getStringExtra("vMileage").replace("Mileage: ", "");
        mileage = mileage.replace(".00", "");
        vMileage.setText(mileage);

        if (vehicleTypeAdapter != null) {
            String value = getIntent().getStringExtra("vType");
            // ArrayAdapter.getPosition returns -1 for a type not in the list, so the +1 offset
            // then selects position 0; a found type at index 2 selects position 3.
            int spinnerPosition = vehicleTypeAdapter.getPosition(value);
            spnVehicleType.setSelection(spinnerPosition + 1);
        }
    }

    /**
     * Reads the form into the fields that updateVehicle sends and reports whether the required
     * values are present. Brand, model and capacity are read but never checked here.
     */
    private boolean isValid() {
        brand = vBrand.getText().toString().trim();
        number = vNumber.getText().toString().trim();
        // If nothing is selected, type keeps whatever it held from an earlier click.
        if (spnVehicleType.getSelectedItem() != null) {
            type = spnVehicleType.getSelectedItem().toString();
        }

        model = vModel.getText().toString().trim();
        capacity = vCapacity.getText().toString().trim();
        mileage = vMileage.getText().toString().trim();
        // Capacity is rewritten with two decimals in US format, e.g. "45" becomes "45.00". Empty
        // or non-numeric text makes Float.valueOf throw, and the value is kept as typed.
        try {
            capacity = String.format(Locale.US, "%.2f", Float.valueOf(capacity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Mileage is reformatted the same way. An empty field stays "", so the emptiness check
            // below still catches it.
            mileage = String.format(Locale.US, "%.2f", Float.valueOf(mileage));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Errors from an earlier attempt, including those set from a server response, are cleared
        // before the new checks.
        vBrand.setError(null);
        vNumber.setError(null);
        vType.setError(null);
        vModel.setError(null);
        vCapacity.setError(null);
        vMileage.setError(null);

        if (number.isEmpty()) {
            vNumber.setError("Enter Vehicle/Machine Number.");
            vNumber.requestFocus();
            return false;
        }
        // Number length must be within 3–16 characters; the input filter already caps typing at
        // 16.
        if (number.length() < 3 || number.length() > 16) {
            vNumber.setError("Vehicle/Machine number must be at least 3 chars.");
            vNumber.requestFocus();
            return false;
        }

        // A missing spinner type is reported on the vType text field, and the keyboard is hidden.
        if (type.isEmpty()) {
            vType.setError("Enter Vehicle/Machine Type.");
            vType.requestFocus();
            hideSoftKeyboard();
            return false;
        }

        if (mileage.isEmpty()) {
            vMileage.setError("Enter Mileage.");
            vMileage.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Sends the values that isValid prepared as a Vehicle body to the edit endpoint, together with
     * the auth key and vId. It must run after isValid has returned true.
     */
    private void updateVehicle() {
        SharedPreferences sharedPreferences = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        // The auth key is read from the "userdetails" preferences file, and an empty string is
        // used when it is absent.
        String authKey = sharedPreferences.getString(Const.AUTHKEY, "");

        // Repeats the required-field checks so a call without passing values does not send a
        // request.
        if (number.isEmpty() || type.isEmpty() || mileage.isEmpty()) {
            return;
        }

        if(!MyUtils.hasInternetConnection(this))
        {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.show();

        Vehicle vehicle = new Vehicle();

        vehicle.setBrand(brand);
        // Only the vehicle number is upper-cased here; the other values go out as isValid left
        // them.
        vehicle.setVehiclenumber(number.toUpperCase());
        vehicle.setVehicletype(type);
        vehicle.setVehiclemodel(model);
        vehicle.setTankcapacity(capacity);
        vehicle.setMileage(mileage);

        FuelwareAPI api = APIClient.getRetroClient("https://api.example/api/v1/outlet/credit-customer/").create(FuelwareAPI.class);

        Call<ResponseBody> responseBodyCall = api.editVehicle(authKey, Const.content_type, vehicle, vId);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        String attemptResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(attemptResponse);
                        // The update response must carry a "data" object with "vehicle_number". If
                        // it does not, the exception is only logged and the screen stays open.
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String vehicleNumber = jsonData.getString("vehicle_number");
                        Toast.makeText(getApplicationContext(), "Vehicle/Machine " + vehicleNumber + " updated successfully.", Toast.LENGTH_LONG).show();
                        /* create vehicle object */
                        Vehicle vehicle = new Gson().fromJson(jsonData.toString(), Vehicle.class);
                        Map<Object, Object> map = new HashMap<>();
                        map.put("EDIT", vehicle);
                        RxBus.getInstance().publish(map);
                        EditVehicleActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The error body's "message" is always shown, and the first message in
                        // each field's "errors" array is attached to the matching input.
                        String errorResponse = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorResponse);
                        String msg = jsonObject.getString("message");
                        Toast.makeText(EditVehicleActivity.this, msg, Toast.LENGTH_LONG).show();
                        if (jsonObject.has("errors")) {
                            JSONObject jsonErrors = jsonObject.getJSONObject("errors");
                            // Each matching field calls requestFocus in turn, so focus ends on the
                            // last one in this order: brand, tank_capacity, vehicle_number,
                            // vehicle_type, vehicle_model, mileage.
                            if (jsonErrors.has("brand")) {
                                JSONArray errorData = jsonErrors.getJSONArray("brand");
                                String eMsg = errorData.get(0).toString();
                                vBrand.setError(eMsg);
                                vBrand.requestFocus();
                            }
                            if (jsonErrors.has("tank_capacity")) {
                                JSONArray errorData = jsonErrors.getJSONArray("tank_capacity");
                                String eMsg = errorData.get(0).toString();
                                vCapacity.setError(eMsg);
                                vCapacity.requestFocus();
                            }
                            if (jsonErrors.has("vehicle_number")) {
                                JSONArray errorData = jsonErrors.getJSONArray("vehicle_number");
                                String eMsg = errorData.get(0).toString();
                                vNumber.setError(eMsg);
                                vNumber.requestFocus();
                            }
                            if (jsonErrors.has("vehicle_type")) {
                                JSONArray errorData = jsonErrors.getJSONArray("vehicle_type");
                                String eMsg = errorData.get(0).toString();
                                vType.setError(eMsg);
                                vType.requestFocus();
                            }
                            if (jsonErrors.has("vehicle_model")) {
                                JSONArray errorData = jsonErrors.getJSONArray("vehicle_model");
                                String eMsg = errorData.get(0).toString();
                                vModel.setError(eMsg);
                                vModel.requestFocus();
                            }
                            if (jsonErrors.has("mileage")) {
                                JSONArray errorData = jsonErrors.getJSONArray("mileage");
                                String eMsg = errorData.get(0).toString();
                                vMileage.setError(eMsg);
                                vMileage.requestFocus();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure, meaning no HTTP response at all, shows the generic error
                // message.
                progressDialog.dismiss();
                Toast.makeText(EditVehicleActivity.this, Const.ERROR_MSG, Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_indent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // For the home item, finish runs and the item still goes on to the superclass.
        if(id==android.R.id.home)
        {
            finish();
        }
        else if (id ==R.id.clear_indent_menu)
        {
            // The clear item restores the values that were passed in, instead of emptying the
            // form.
            showDataOnUI();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity is destroyed keeps its window from outliving
        // the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
