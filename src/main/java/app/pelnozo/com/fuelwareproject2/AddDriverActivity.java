/*
 * Shows a form for a driver or representative's first name, last name, mobile number and licence
 * number, checks it on the device, then posts it to the server through createDriver. A click
 * disables the button, isValidData checks the fields, and addDriverRequest reads them again,
 * builds a DriverModel and sends it with the stored auth key. Every outcome re-enables the button:
 * a failed check, no connection, any response and a network failure. On success the returned
 * driver is published on RxBus under "ADD" and the activity closes. On an error status the
 * server's messages are placed on the matching fields.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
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

public class AddDriverActivity extends SuperActivity {

    /**
     * Input fields for the four driver values, looked up once in onCreate and read by both
     * isValidData and addDriverRequest.
     */
    EditText add_driverFirst,add_driverLast,add_driverMobile,add_driverLic;
    /**
     * Spinner dialog with the Custom style, shown only while the create request is in flight.
     */
    AlertDialog progressDialog;
    Button btnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_driver);
        setTitle("Add Driver/Rep");
        progressDialog = new SpotsDialog(this, R.style.Custom);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupBackNavigation(toolbar);

        add_driverFirst = findViewById(R.id.add_driverFirst);
        add_driverLast = findViewById(R.id.add_driverLast);
        add_driverMobile = findViewById(R.id.add_driverMobile);
        add_driverLic = findViewById(R.id.add_DriverLic);
        btnAdd = findViewById(R.id.btn_addDriver);
        // The button is disabled before validation so a second tap cannot start a second request,
        // and each exit path below turns it back on.
        btnAdd.setOnClickListener((v -> {
            btnAdd.setEnabled(false);
            if (isValidData()) {
                addDriverRequest();
            } else {
                btnAdd.setEnabled(true);// enable button if there is any error
            }
        }));
    }

    /**
     * Clears all four field errors first, so messages left by an earlier attempt or by the server
     * vanish. The checks then run in order and stop at the first failure, which sets an error and
     * focuses that field.
     */
    private boolean isValidData() {
        String fName = add_driverFirst.getText().toString().trim();
        String lName = add_driverLast.getText().toString().trim();
        String mobile = add_driverMobile.getText().toString().trim();
        String licence = add_driverLic.getText().toString().trim();
        add_driverFirst.setError(null);
        add_driverLast.setError(null);
        add_driverMobile.setError(null);
        add_driverLic.setError(null);
        if (fName.isEmpty()) {
            add_driverFirst.setError("Enter First Name.");
            add_driverFirst.requestFocus();
            return false;
        }
        if (fName.length() < 1) {
            add_driverFirst.setError("First Name must be at least 1 char.");
            add_driverFirst.requestFocus();
            return false;
        }
        if (lName.isEmpty()) {
            add_driverLast.setError("Enter Last Name.");
            add_driverLast.requestFocus();
            return false;
        }
        if (lName.length() < 1) {
            add_driverLast.setError("Last Name must be at least 1 char.");
            add_driverLast.requestFocus();
            return false;
        }
        // Counts characters after trimming, so "12345" (5 characters) fails and any 10-character
        // entry passes; spaces inside the text are counted too.
        if (mobile.length() != 10) {
            add_driverMobile.setError("Enter Valid Mobile Number.");
            add_driverMobile.requestFocus();
            return false;
        }
        // The licence is optional: empty passes, "AB123" (5 characters) fails, and any 8 or more
        // characters pass.
        if (!licence.isEmpty() && licence.length() < 8) {
            add_driverLic.setError("Enter Valid Licence Number.");
            add_driverLic.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Reads the fields again because isValidData keeps none of the values it checked.
     */
    private void addDriverRequest() {
        String fName = add_driverFirst.getText().toString().trim();
        String lName = add_driverLast.getText().toString().trim();
        String mobile = add_driverMobile.getText().toString().trim();
        String licence = add_driverLic.getText().toString().trim();

        // The connection is checked before the dialog is shown, so this early return only has to
        // re-enable the button.
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            btnAdd.setEnabled(true);
            return;
        }
        progressDialog.show();
        DriverModel driverModel = new DriverModel();
        // Names are sent in title case and the licence in upper case, whatever case was typed.
        driverModel.setFirst_name(MyUtils.toTitleCase(fName));
        driverModel.setLast_name(MyUtils.toTitleCase(lName));
        driverModel.setMobile(mobile);
        driverModel.setLicence_number(licence.toUpperCase());
        SharedPreferences sharedPreferences = getSharedPreferences("userdetails", Context.MODE_PRIVATE); // to make the file private where others can't access.
        // If no key has been stored, an empty string is sent as the auth key.
        String authKey = sharedPreferences.getString(Const.AUTHKEY, "");

        // Retrofit on Android runs these callbacks on the main thread, which lets them touch the
        // dialog, button and fields directly.
        APIClient.getApiService().createDriver(authKey, Const.content_type, driverModel).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is closed and the button re-enabled before the body is read, so they
                // stay correct even when parsing below throws.
                progressDialog.dismiss();
                btnAdd.setEnabled(true);
                if (response.isSuccessful()) {
                    try {
                        String resp = response.body().string();
                        JSONObject jsonObj = new JSONObject(resp);
                        // The created driver is expected under "data". Gson maps it into a
                        // DriverModel so the toast can show the full name the server returned.
                        JSONObject data = jsonObj.getJSONObject("data");
                        DriverModel addedDriver = new Gson().fromJson(data.toString(), DriverModel.class);
                        MLog.showToast(getApplicationContext(), "Driver/Representative '" + addedDriver.getFull_name() + "' added successfully.");
                        Map<Object, Object> event = new HashMap<Object, Object>();
                        event.put("ADD", addedDriver);
                        // Subscribers on the bus receive a one-entry map whose "ADD" key holds the
                        // new driver; the activity then closes.
                        RxBus.getInstance().publish(event);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Error bodies carry "message" and may carry "errors", a map from field
                        // name to an array of messages. Only the first message per field is shown.
                        // If "message" is absent, getString throws before any field errors are
                        // set, and a general error message is shown instead.
                        JSONObject errorObj = new JSONObject(response.errorBody().string());
                        String message = errorObj.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        if (errorObj.has("errors")) {
                            JSONObject errorsObj = errorObj.getJSONObject("errors");
                            for (int i = 0; i < errorsObj.length(); i++) {
                                if (errorsObj.has("first_name")) {
                                    JSONArray fNameErrorArray = errorsObj.getJSONArray("first_name");
                                    add_driverFirst.setError(fNameErrorArray.get(0).toString());
                                }
                                if (errorsObj.has("last_name")) {
                                    JSONArray lNameError = errorsObj.getJSONArray("last_name");
                                    add_driverLast.setError(lNameError.get(0).toString());
                                }
                                if (errorsObj.has("mobile")) {
                                    JSONArray mobileArray = errorsObj.getJSONArray("mobile");
                                    add_driverMobile.setError(mobileArray.get(0).toString());
                                }
                                if (errorsObj.has("licence_number")) {
                                    JSONArray licenceArray = errorsObj.getJSONArray("licence_number");
                                    add_driverLic.setError(licenceArray.get(0).toString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), Const.ERROR_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Reached when no response arrives at all; only the general error message is shown and
            // the field values are kept for a retry.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                btnAdd.setEnabled(true);
                progressDialog.dismiss();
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
     * Both menu checks run and the call still reaches the superclass, whichever item was chosen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_indent_menu) {
            clearAllFields();
        }
        if (item.getItemId() == android.R.id.home) {
            finish();//when you press back button from toolbar
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes errors and text from all four fields and puts the cursor back on the first name,
     * without touching the server.
     */
    private void clearAllFields() {
        add_driverFirst.setError(null);
        add_driverLast.setError(null);
        add_driverMobile.setError(null);
        add_driverLic.setError(null);
        add_driverFirst.setText("");
        add_driverLast.setText("");
        add_driverMobile.setText("");
        add_driverLic.setText("");
        add_driverFirst.requestFocus();
    }

    /**
     * The dialog is dismissed here because a request can still be running when the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }
}
