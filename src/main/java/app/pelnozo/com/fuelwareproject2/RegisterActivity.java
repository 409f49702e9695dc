/*
 * Collects a business registration form, checks it on the device, and submits it to the server in
 * two rounds over Retrofit. The first request has type "validate" and leads the server to send an
 * OTP. The second has type "save" and carries the OTP the user typed into a dialog. The register
 * button's click handler runs isValidData, which both checks the fields and fills the shared
 * registerCCPojo, and only then calls registerUser, which needs that pojo already built. Each
 * request outcome re-enables the button and hides the progress spinner, and a successful save
 * closes the screen.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.modelclasses.RegisterCCPojo;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.GSTINValidator;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import dmax.dialog.SpotsDialog;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends SuperActivity {

    /**
     * Form inputs read by isValidData. Most of them also receive messages from the server's field
     * errors in registerUser's error branch.
     */
    EditText etBusiness,add_ccFirst, add_ccLast, add_ccEmail, add_ccMobile, add_ccAltMobile, add_ccAADHAAR, etPANNo, etGSTNo, add_ccUIN, add_ccAddress, add_ccPincode;
    Button btn_register;
    TextView tvPrivacyPolicy;
    /**
     * Request body shared by both rounds. isValidData builds it, then registerUser sets its type
     * and, for the second round, its OTP, so the save round sends the values captured when the
     * form was last validated.
     */
    RegisterCCPojo registerCCPojo;
    private CheckBox checkBox;
    /**
     * Spinner shown while a request is in flight and dismissed in both callbacks.
     */
    private SpotsDialog progressDialog;
    /**
     * Single dialog reused for OTP entry, so the save round can dismiss the same instance the
     * validate round showed.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setTitle("Register");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupBackNavigation(toolbar);

        progressDialog = new SpotsDialog(this, R.style.Custom);
        dialog=new Dialog(RegisterActivity.this);

        etBusiness =findViewById(R.id.etBusiness);
        add_ccFirst = findViewById(R.id.add_ccFirst);
        add_ccLast = findViewById(R.id.add_ccLast);
        add_ccEmail = findViewById(R.id.add_ccEmail);
        add_ccMobile = findViewById(R.id.add_ccMobile);
        add_ccAltMobile = findViewById(R.id.add_ccAltMobile);
        add_ccAADHAAR = findViewById(R.id.add_ccAADHAAR);
        // Length filters cap typed input: 12 characters here, 10 for PAN, 15 for GST and 20 for
        // UIN. The last three also convert letters to upper case as they are typed.
        add_ccAADHAAR.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        etPANNo = findViewById(R.id.etPANNo);
        etPANNo.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        etGSTNo = findViewById(R.id.etGSTNo);
        etGSTNo.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        add_ccUIN = findViewById(R.id.add_ccUIN);
        add_ccUIN.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(20)});
        add_ccAddress = findViewById(R.id.add_ccAddress);
        add_ccPincode = findViewById(R.id.add_ccPincode);
        btn_register = findViewById(R.id.btn_register);

        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        checkBox = findViewById(R.id.checkBox);

        // Lets links embedded in the policy text respond to taps.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // The button is disabled first so a second tap cannot start a duplicate request. It is
        // re-enabled here when validation fails, or later by registerUser once the request ends.
        btn_register.setOnClickListener(v -> {
            btn_register.setEnabled(false);
            if (isValidData()) {
                registerUser("validate");
            } else {
                btn_register.setEnabled(true);
            }
        });

    }

    /**
     * Checks fields in screen order and stops at the first failure, putting the message on that
     * field and focusing it. Only when every check passes does it build a new registerCCPojo, so a
     * false return leaves any earlier pojo as it was.
     */
    private boolean isValidData() {
        String business = etBusiness.getText().toString().trim();
        String firstName = add_ccFirst.getText().toString().trim();
        String lastName = add_ccLast.getText().toString().trim();
        String email = add_ccEmail.getText().toString().trim();
        String mobile = add_ccMobile.getText().toString().trim();
        String altMobile = add_ccAltMobile.getText().toString().trim();
        String aadhaar = add_ccAADHAAR.getText().toString().trim();
        String pan = etPANNo.getText().toString().trim();
        String gst = etGSTNo.getText().toString().trim();
        String uin = add_ccUIN.getText().toString().trim();
        String address = add_ccAddress.getText().toString().trim();
        String pincode = add_ccPincode.getText().toString().trim();

        // Clears errors left by the previous attempt so only the field that fails now shows a
        // message.
        etBusiness.setError(null);
        add_ccFirst.setError(null);
        add_ccLast.setError(null);
        add_ccEmail.setError(null);
        add_ccMobile.setError(null);
        add_ccAltMobile.setError(null);
        add_ccAADHAAR.setError(null);
        etPANNo.setError(null);
        etGSTNo.setError(null);
        add_ccUIN.setError(null);
        add_ccAddress.setError(null);
        add_ccPincode.setError(null);

        if(business.isEmpty()){
            etBusiness.setError("Enter Business Name.");
            etBusiness.requestFocus();
            return false;
        }
        if(business.length()<1){
            etBusiness.setError("Business Name must contain at least 1 char.");
            etBusiness.requestFocus();
            return false;
        }
        if(firstName.isEmpty()){
            add_ccFirst.setError("Enter First Name.");
            add_ccFirst.requestFocus();
            return false;
        }
        if(firstName.length()<1){
            add_ccFirst.setError("First Name must contain at least 1 char.");
            add_ccFirst.requestFocus();
            return false;
        }
        // Email must be present and then pass MyUtils.isValidEmail.
        if(email.isEmpty()){
            add_ccEmail.setError("Enter email address.");
            add_ccEmail.requestFocus();
            return false;
        }
        if(!MyUtils.isValidEmail(email)){
            add_ccEmail.setError("Enter valid email address.");
            add_ccEmail.requestFocus();
            return false;
        }
        // PAN is required, and its format is then checked by MyUtils.validatePAN.
        if(pan.isEmpty()){
            etPANNo.setError("Enter PAN Number.");
            etPANNo.requestFocus();
            return false;
        }
        if(!pan.isEmpty() && !MyUtils.validatePAN(pan)){
            etPANNo.setError("Enter valid PAN Number.");
            etPANNo.requestFocus();
            return false;
        }if(address.isEmpty() || address.length()<1){
            add_ccAddress.setError("Enter address");
            add_ccAddress.requestFocus();
            return false;
        }

        // GST is optional. When it is entered, it is checked together with the PAN through
        // GSTINValidator.
        if(!gst.isEmpty()){
            try {
                if (!GSTINValidator.validGSTIN(gst, pan)) {
                    etGSTNo.setError("Enter valid GST Number!");
                    etGSTNo.requestFocus();
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Accepting the terms is required. This failure is reported by a toast rather than a field
        // error.
        if (!checkBox.isChecked()) {
            MLog.showToast(getApplicationContext(), "Please accept Terms and condition to proceed.");
            return false;
        }

        // Last name, mobile, alternate mobile, Aadhaar, UIN and pincode are copied as typed
        // without local checks. The server's error response can still flag several of them.
        registerCCPojo = new RegisterCCPojo();
        registerCCPojo.setBusiness(business);
        registerCCPojo.setFirst_name(firstName);
        registerCCPojo.setLast_name(lastName);
        registerCCPojo.setMobile(mobile);
        registerCCPojo.setContact(altMobile);
        registerCCPojo.setAadhaar(aadhaar);
        registerCCPojo.setEmail(email);
        registerCCPojo.setPan(pan);
        registerCCPojo.setGst(gst);
        registerCCPojo.setUin(uin);
        registerCCPojo.setAddress(address);
        registerCCPojo.setPincode(pincode);
        return true;
    }

    // "validate" requests an OTP, "save" sends the entered OTP and completes registration
    private void registerUser(String type) {

        // When offline, nothing is sent, and the button is re-enabled here because no callback
        // will run to do it.
        if (!MyUtils.hasInternetConnection(RegisterActivity.this)) {
            Toast.makeText(RegisterActivity.this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            btn_register.setEnabled(true);
            return;
        }
        progressDialog.show();

        // The type tells the server which round this is; the same pojo goes out both times.
        registerCCPojo.setType(type);
        FuelwareAPI fuelwareAPI = APIClient.getRetroClient("https://registration-api.example/api/v1/").create(FuelwareAPI.class);

        Call<ResponseBody> call = fuelwareAPI.registerCC(Const.content_type, registerCCPojo);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Both branches re-enable the button and hide the spinner first, so the form is
                // usable again whatever follows.
                btn_register.setEnabled(true);
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // A successful validate round opens the OTP dialog, and its submit button
                    // starts the save round. The dialog stays up during the save request and is
                    // dismissed only on success, so after a failed save the OTP can be typed again
                    // and resubmitted.
                    if (type.equals("validate")) {

                        dialog.setContentView(R.layout.dialogof_verify_otp);
                        EditText text_otp = dialog.findViewById(R.id.text_OTP);
                        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
                        // The number shown is the primary mobile from the pojo, which is the one
                        // the form held when it was validated.
                        tvTitle.setText("OTP has sent to your primary Mobile " + registerCCPojo.getMobile() + ", Enter OTP to continue");

                        TextView submit = dialog.findViewById(R.id.button_profile_save);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.show();
                        dialog.setCancelable(true);

                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The typed OTP is stored on the shared pojo so the save round
                                // carries it along with the same form values.
                                String otp = text_otp.getText().toString();
                                registerCCPojo.setOtp(otp);
                                registerUser("save");
                            }
                        });

                    } else if (type.equals("save")) {
                        // A successful save closes the dialog, toasts a confirmation and finishes
                        // the activity, returning to the previous screen.
                        Log.e("save request", "responce");
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "You have been Registered Successfully", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    // Error bodies are read as JSON with a top-level "message" and an optional
                    // "errors" object mapping field names to arrays of texts. Only the first key
                    // found in this order gets its first text shown on its field. For example,
                    // errors for both mobile and email mark only the mobile field.
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        if (jsonObject.has("errors")) {
                            JSONObject errors = jsonObject.getJSONObject("errors");

                            String msg = "";
                            if (errors.has("business")) {
                                msg = errors.getJSONArray("business").get(0).toString();
                                etBusiness.setError(msg);
                                etBusiness.requestFocus();
                            }else if (errors.has("first_name")) {
                                msg = errors.getJSONArray("first_name").get(0).toString();
                                add_ccFirst.setError(msg);
                                add_ccFirst.requestFocus();
                            }else if (errors.has("last_name")) {
                                msg = errors.getJSONArray("last_name").get(0).toString();
                                add_ccLast.setError(msg);
                                add_ccLast.requestFocus();
                            }else if (errors.has("mobile")) {
                                msg = errors.getJSONArray("mobile").get(0).toString();
                                add_ccMobile.setError(msg);
                                add_ccMobile.requestFocus();
                            }else if (errors.has("email")) {
                                msg = errors.getJSONArray("email").get(0).toString();
                                add_ccEmail.setError(msg);
                                add_ccEmail.requestFocus();
                            }else if (errors.has("aadhaar")) {
                                msg = errors.getJSONArray("aadhaar").get(0).toString();
                                add_ccAADHAAR.setError(msg);
                                add_ccAADHAAR.requestFocus();
                            }else if (errors.has("pan")) {
                                msg = errors.getJSONArray("pan").get(0).toString();
                                etPANNo.setError(msg);
                                etPANNo.requestFocus();
                            }else if (errors.has("gst")) {
                                msg = errors.getJSONArray("gst").get(0).toString();
                                etGSTNo.setError(msg);
                                etGSTNo.requestFocus();
                            }else if (errors.has("address")) {
                                msg = errors.getJSONArray("address").get(0).toString();
                                add_ccAddress.setError(msg);
                                add_ccAddress.requestFocus();
                            }else if (errors.has("pincode")) {
                                msg = errors.getJSONArray("pincode").get(0).toString();
                                add_ccPincode.setError(msg);
                                add_ccPincode.requestFocus();
                            }
                        }
                        // The top-level message is toasted whether or not field errors were
                        // present. A body that is not JSON, or that lacks "message", throws and is
                        // caught below, so no toast appears.
                        String message = jsonObject.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                btn_register.setEnabled(true);
                progressDialog.dismiss();
                MLog.showToast(getApplicationContext(), Const.ERROR_MSG);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen the same way back does.
        if (item.getItemId() == android.R.id.home) { // handle back navigation button clicks
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
