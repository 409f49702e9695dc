/*
 * Edits the signed-in user's profile fields: first name, last name, address and pincode. The
 * starting values come from a ProfileInfo passed under "profile_model" or, if none can be used,
 * from a server fetch made with the stored auth key, and both paths end in setValue filling the
 * form. The check menu item validates the form and then sends the updated ProfileInfo through
 * CallService, whose subscription is kept in a CompositeDisposable that is cleared in onDestroy. A
 * successful save publishes the server's returned profile on RxBus under "EDIT" and closes the
 * screen. A rejected save marks the first field the server names.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends SuperActivity {
    private EditText etFirstName, etLastName, etAddress, etPincode;

    /**
     * Holds the current profile. setValue reads it, and updateProfile writes the form values into
     * it before sending.
     */
    private ProfileInfo info;
    private Gson gson;
    private AlertDialog progressDialog;
    /**
     * Collects the save request's subscription so that onDestroy can dispose it.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Edit Profile");
        setupBackNavigation(null);
        setContentView(R.layout.activity_edit_profile);
        findViewById();

        gson = new Gson();
        progressDialog = new SpotsDialog(this, R.style.Custom);

        // Fall back to loading the profile from the server when none was passed in
        try {
            // A missing extra leaves info null, so setValue throws a NullPointerException. An
            // extra of the wrong type throws a ClassCastException. Either way the catch turns it
            // into a server fetch.
            info = (ProfileInfo) getIntent().getSerializableExtra("profile_model");
            setValue();
        } catch (Exception e) {
            e.printStackTrace();
            getUserDetails();
        }

    }

    /**
     * Requires info to be non-null. The four fields start as empty strings, but JSON nulls can
     * overwrite them.
     */
    private void setValue() {
        etFirstName.setText(info.first_name);
        etLastName.setText(info.last_name);
        etAddress.setText(info.address);
        etPincode.setText(info.pincode);
    }

    /**
     * Fetches the profile from the server. No spinner is shown, and on success the form is filled
     * from the response.
     */
    private void getUserDetails() {
        String authKey = getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString(Const.AUTHKEY, "");
        FuelwareAPI api = APIClient.getApiService();
        api.getUserDetails(authKey).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // getString returns the "data" object as JSON text, which Gson then maps
                        // onto ProfileInfo by field name.
                        String data = jsonObject.getString("data");
                        info = gson.fromJson(data, ProfileInfo.class);
                        setValue();
                    } else {
                        // A rejected fetch only shows the server's "message"; the form stays as it
                        // was.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        MLog.showLongToast(EditProfileActivity.this,jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures go to the shared network-error handler inherited from the
                // base activity.
                handlerNetworkError(t);
            }
        });
    }

    private void findViewById() {
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etAddress = findViewById(R.id.etAddress);
        etPincode = findViewById(R.id.etPincode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.menu_check) {
            // Nothing is sent unless isValid passes.
            if (isValid()) {
                updateProfile();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops at the first failing check and puts an error and focus on that field. First name and
     * address must be non-empty after trimming, and the pincode needs at least 6 characters. For
     * example, "56001" has length 5 and is rejected.
     */
    private boolean isValid() {
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        String pincode = etPincode.getText().toString().trim();

        if (firstName.isEmpty()) {
            etFirstName.setError("Enter First Name");
            etFirstName.requestFocus();
            return false;
        } else {
            if (firstName.length() < 1) {
                etFirstName.setError("First Name must be atleast 1 char.");
                etFirstName.requestFocus();
                return false;
            }
        }

        if (address.isEmpty() || address.length() < 1) {
            etAddress.setError("Enter address");
            etAddress.requestFocus();
            return false;
        }

        if (pincode.isEmpty()) {
            etPincode.setError("Enter pincode");
            etPincode.requestFocus();
            return false;
        }

        if (pincode.length() < 6) {
            etPincode.setError("Pincode is invalid");
            etPincode.requestFocus();
            return false;
        }

        return true;
    }

    private void updateProfile() {

        if (!MyUtils.hasInternetConnection(this)){
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }

        // The spinner is opened only after the connectivity check, so the offline path leaves
        // nothing to dismiss.
        progressDialog.show();
        String authKey = getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString(Const.AUTHKEY, "");

        // The trimmed text is written into the same info object that is sent. Unlike the driver
        // screen, no case change is applied. With no profile passed in or loaded yet, only these
        // four fields are sent.
        if (info == null) info = new ProfileInfo();
        info.first_name = etFirstName.getText().toString().trim();
        info.last_name = etLastName.getText().toString().trim();
        info.address = etAddress.getText().toString().trim();
        info.pincode = etPincode.getText().toString().trim();

        // The response arrives in onNext and transport errors arrive in onError. The Disposable
        // from onSubscribe is stored in the composite.
        CallService.CallAPI2(APIClient.getApiService().updateProfile(authKey, info), new CallServiceInterface<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> responseObj) {
                progressDialog.dismiss();

                try {
                    if (responseObj.isSuccessful()) {

                        JSONObject jsonObject = new JSONObject(responseObj.body().string());
                        String data = jsonObject.getString("data");

                        // What gets published is the server's returned profile, not the local info
                        // object.
                        ProfileInfo responseData = gson.fromJson(data, ProfileInfo.class);
                        MLog.showLongToast(getApplicationContext(), "Profile updated successfully.");

                        Map<Object, Object> map = new HashMap<>();
                        map.put("EDIT", responseData);
                        RxBus.getInstance().publish(map);
                        finish();

                    } else {
                        JSONObject jsonObject = new JSONObject(responseObj.errorBody().string());

                        // The else-if chain marks only the first field found, checked in the order
                        // first name, last name, address, pincode. When "errors" is present, the
                        // top-level "message" is not shown.
                        if (jsonObject.has("errors")) {
                            JSONObject errorObject = jsonObject.getJSONObject("errors");
                            if (errorObject.has("first_name")) {
                                JSONArray jsonError = errorObject.getJSONArray("first_name");
                                String errorText = jsonError.get(0).toString();
                                etFirstName.setError(errorText);
                                etFirstName.requestFocus();
                            } else if (errorObject.has("last_name")) {
                                JSONArray jsonError = errorObject.getJSONArray("last_name");
                                String errorText = jsonError.get(0).toString();
                                etLastName.setError(errorText);
                                etLastName.requestFocus();
                            } else if (errorObject.has("address")) {
                                JSONArray jsonError = errorObject.getJSONArray("address");
                                String errorText = jsonError.get(0).toString();
                                etAddress.setError(errorText);
                                etAddress.requestFocus();
                            } else if (errorObject.has("pincode")) {
                                JSONArray jsonError = errorObject.getJSONArray("pincode");
                                String errorText = jsonError.get(0).toString();
                                etPincode.setError(errorText);
                                etPincode.requestFocus();
                            }
                        } else {
                            MLog.showLongToast(EditProfileActivity.this, jsonObject.getString("message"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error) {
                // The spinner is closed before the shared handler reports the failure.
                progressDialog.dismiss();
                handlerNetworkError(error);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes every stored subscription while keeping the container usable.
        disposable.clear();
    }

    /**
     * Serializable so that it can travel as an intent extra. Gson fills its fields by matching
     * JSON keys to field names. The four edited fields default to empty strings; the others
     * default to null.
     */
    public static class ProfileInfo implements Serializable {
        String first_name = "";
        String last_name = "";
        String address = "";
        String pincode = "";
        public String business;
        public String email;
        String contact;
        public String mobile;
        public String id;
        String formatted_role;

        /**
         * Turns a null or literal "null" last name into an empty string and stores it back, so
         * later reads also see the empty string.
         */
        public String getLast_name() {
            if (last_name == null || last_name.equals("null")) {
                last_name = "";
            }
            return last_name;
        }
    }
}
