/*
 * Lets the user edit an existing driver that arrives in the intent under "driver", reusing the
 * add-driver layout with its button relabelled "Update". The form is filled from that model and
 * checked field by field when the button is pressed. If the device is online, the same model
 * object is overwritten with the edited values and sent to the edit endpoint with the stored auth
 * key. On success the server's copy is shown, parsed into a new DriverModel, published on RxBus
 * under the "EDIT" key, and the screen closes. When the server rejects the request, its per-field
 * messages are shown on the matching inputs.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.modelclasses.DriverModel;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditDriverActivity extends SuperActivity {

    /**
     * Spinner that is shown while the edit request is in flight. The response callback, the
     * failure callback and onDestroy each dismiss it.
     */
    AlertDialog progressDialog;
    EditText edit_driverFirst, edit_driverLast , edit_driverMobile , edit_driverLic ;
    Button btn_editDriver;
    /**
     * The driver being edited. updateDriver writes the edited values into this object before
     * sending it. After that, a reset from the menu restores those edited values rather than the
     * ones first received.
     */
    private DriverModel driver ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_driver);
        setTitle("Update Driver/Rep");

        progressDialog = new SpotsDialog(this , R.style.Custom);
        setupBackNavigation((Toolbar) findViewById(R.id.toolbar));
        findViewByIds();
        // The extra must be a Serializable DriverModel. showDataOnUI reads it with no null check,
        // so the screen cannot work without it.
        driver = (DriverModel) getIntent().getSerializableExtra("driver");
        showDataOnUI();
        btn_editDriver.setText("Update");
        btn_editDriver.setOnClickListener(v -> saveDetails());
    }

    private void findViewByIds(){
        edit_driverFirst = findViewById(R.id.add_driverFirst);
        edit_driverLast = findViewById(R.id.add_driverLast);
        edit_driverMobile = findViewById(R.id.add_driverMobile);
        edit_driverLic = findViewById(R.id.add_DriverLic);
        btn_editDriver = findViewById(R.id.btn_addDriver);
    }

    private void showDataOnUI() {
        edit_driverFirst.setText(driver.getFirst_name());
        edit_driverLast.setText(driver.getLast_name());
        edit_driverMobile.setText(driver.getMobile());
        // A licence that is null, empty, or the literal text "null" in any case leaves the field
        // blank. For example, "NULL" shows as an empty field rather than as text.
        if (driver.getLicence_number() != null && !driver.getLicence_number().equalsIgnoreCase("null") && !driver.getLicence_number().isEmpty()){
            edit_driverLic.setText(driver.getLicence_number());
        }else{
            edit_driverLic.setText("");
        }
    }

    /**
     * Applies the same rules in the same order as saveDetails and returns false at the first
     * failure, after putting an error and focus on that field. The mobile number must be exactly
     * 10 characters after trimming. The licence is optional, but if it is given it needs at least
     * 8 characters.
     */
    private boolean isValidData() {
        String firstName = edit_driverFirst.getText().toString().trim();
        String lastName = edit_driverLast.getText().toString().trim();
        String mobileNumber = edit_driverMobile.getText().toString().trim();
        String licenceNumber = edit_driverLic.getText().toString().trim();

        // Clears errors left from an earlier attempt so that only the current failure is marked.
        edit_driverFirst.setError(null);
        edit_driverLast.setError(null);
        edit_driverMobile.setError(null);
        edit_driverLic.setError(null);

        if (firstName.isEmpty()) {
            edit_driverFirst.setError("Enter First Name");
            edit_driverFirst.requestFocus();
            return false;
        } else {
            if (firstName.length() < 1) {
                edit_driverFirst.setError("First Name must be at least 1 char.");
                edit_driverFirst.requestFocus();
                return false;
            }
        }

        if (lastName.isEmpty()) {
            edit_driverLast.setError("Enter Last Name");
            edit_driverLast.requestFocus();
            return false;
        } else {
            if (firstName.length() < 1) {
                edit_driverLast.setError("Last Name must be at least 1 char.");
                edit_driverLast.requestFocus();
                return false;
            }
        }

        if (mobileNumber.length() != 10) {
            edit_driverMobile.setError("Enter Valid Mobile Number");
            edit_driverMobile.requestFocus();
            return false;
        }

        if (!licenceNumber.isEmpty()) {
            if (licenceNumber.length() < 8){
                edit_driverLic.setError("Enter Valid Licence Number");
                edit_driverLic.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Reads and trims all four fields, then walks an else-if chain so that only the first failing
     * field gets an error and focus. Only when every check passes is updateDriver called. For
     * example, mobile "98765" has length 5 and fails, and licence "AB12" has length 4 and fails.
     * An empty licence skips its check entirely.
     */
    public void saveDetails(){
        String firstName = edit_driverFirst.getText().toString().trim();
        String lastName = edit_driverLast.getText().toString().trim();
        String mobileNumber = edit_driverMobile.getText().toString().trim();
        String licenceNumber = edit_driverLic.getText().toString().trim();

        edit_driverFirst.setError(null);
        edit_driverLast.setError(null);
        edit_driverMobile.setError(null);
        edit_driverLic.setError(null);

        if (firstName.isEmpty()) {
            edit_driverFirst.setError("Enter First Name");
            edit_driverFirst.requestFocus();
        } else if (firstName.length() < 1) {
            edit_driverFirst.setError("First Name must be at least 1 char.");
            edit_driverFirst.requestFocus();
        } else if (lastName.isEmpty()) {
            edit_driverLast.setError("Enter Last Name.");
            edit_driverLast.requestFocus();
        } else if (lastName.length() < 1) {
            edit_driverLast.setError("Last Name must be at least 1 char.");
            edit_driverLast.requestFocus();
        } else if (mobileNumber.length() != 10) {
            edit_driverMobile.setError("Enter Valid Mobile Number.");
            edit_driverMobile.requestFocus();
        } else if (!licenceNumber.isEmpty() && licenceNumber.length() < 8) {
            edit_driverLic.setError("Enter Valid Licence Number.");
            edit_driverLic.requestFocus();
        } else {
            updateDriver(firstName,lastName,mobileNumber,licenceNumber);
        }
    }

    private void updateDriver(String firstName, String lastName, String mobileNumber, String licenceNumber) {

        // When offline, only a toast is shown. The spinner is never opened and the model is left
        // untouched.
        if (!MyUtils.hasInternetConnection(this)){
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.show();
        // Names are converted to title case and the licence is upper-cased, so the values sent can
        // differ from what was typed.
        driver.setFirst_name(MyUtils.toTitleCase(firstName));
        driver.setLast_name(MyUtils.toTitleCase(lastName));
        driver.setMobile(mobileNumber);
        driver.setLicence_number(licenceNumber.toUpperCase());
        // If no key is stored, an empty string is sent as the auth key.
        String authKey = getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString(Const.AUTHKEY, "");
        FuelwareAPI api = APIClient.getApiService();

        // The mutated model is the request body, and its own id is passed as a separate argument.
        // Retrofit delivers these callbacks on the main thread, so the views can be touched
        // directly.
        api.editDriver(authKey, Const.content_type ,driver, driver.getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed before any branch, so the spinner closes on both success and error
                // responses.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        // Expects the body to be JSON with a "data" object holding the four driver
                        // keys. A missing key makes getString throw into the catch below.
                        String json = response.body().string();
                        JSONObject jsonObject = new JSONObject(json);
                        jsonObject = jsonObject.getJSONObject("data");
                        String first_name = jsonObject.getString("first_name");
                        String last_name = jsonObject.getString("last_name");
                        String mobile = jsonObject.getString("mobile");
                        String licence_number = jsonObject.getString("licence_number");

                        edit_driverFirst.setText(first_name);
                        edit_driverLast.setText(last_name);
                        edit_driverMobile.setText(mobile);

                        // As when the screen was first filled, an empty value or the text "null"
                        // leaves the licence field blank.
                        if (!licence_number.equals("null")) {
                            if (!licence_number.isEmpty())
                                edit_driverLic.setText(licence_number);
                            else edit_driverLic.setText("");
                        } else edit_driverLic.setText("");

                        MLog.showToast(getApplicationContext() , "Driver/Representative updated successfully.");

                        // Listeners receive the server's version of the driver, not the local
                        // model, inside a one-entry map keyed "EDIT". finish runs only after this
                        // publish.
                        Gson gson = new Gson();
                        DriverModel driverModel = gson.fromJson(jsonObject.toString(), DriverModel.class);
                        Map<Object, Object> map = new HashMap<>();
                        map.put("EDIT", driverModel);
                        RxBus.getInstance().publish(map);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The error body is parsed as JSON. The optional "errors" object maps
                        // field names to arrays of messages, and the first message for each known
                        // field is set on its input.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());

                        if (jsonObject.has("errors")) {
                            JSONObject errorObject = jsonObject.getJSONObject("errors");
                            for (Integer j = 0; j < errorObject.length(); j++) {
                                if (errorObject.has("first_name")) {
                                    JSONArray firstArray = errorObject.getJSONArray("first_name");
                                    edit_driverFirst.setError(firstArray.get(0).toString());
                                }

                                if (errorObject.has("last_name")) {
                                    JSONArray lastArray = errorObject.getJSONArray("last_name");
                                    edit_driverLast.setError(lastArray.get(0).toString());
                                }

                                if (errorObject.has("mobile")) {
                                    JSONArray mobileArray = errorObject.getJSONArray("mobile");
                                    edit_driverMobile.setError(mobileArray.get(0).toString());
                                }

                                if (errorObject.has("licence_number")) {
                                    JSONArray licArray = errorObject.getJSONArray("licence_number");
                                    edit_driverLic.setError(licArray.get(0).toString());
                                }
                            }
                        }

                        // The top-level "message" is toasted in every error case. If that key is
                        // absent, getString throws and no toast appears, but any field errors
                        // already set remain.
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Covers transport failures such as no connection or timeouts, which show a
                // generic message instead of field errors.
                progressDialog.dismiss();
                Toast.makeText(EditDriverActivity.this, Const.ERROR_MSG, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_indent, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow closes the screen. The clear item refills the form from the driver model
        // instead of emptying it.
        if (id == android.R.id.home) {
            finish();
        }else if (item.getItemId() == R.id.clear_indent_menu) {
            showDataOnUI();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-open spinner from outliving the activity if the request
        // has not finished.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
