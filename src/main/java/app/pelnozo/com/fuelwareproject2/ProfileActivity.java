/*
 * Shows the signed-in user's profile and lets the user change the email, the primary mobile and
 * the alternate number, each change guarded by an OTP. Cached values from the "userdetails"
 * SharedPreferences fill the screen first, then an asynchronous server call replaces them. Each
 * change is a chain of Dialogs: a request call sends an OTP, a dialog collects it, and a confirm
 * call applies the change and updates the views or the cache. A "resend" link re-enters the
 * request method with a dialog argument (or nulls for email), and that argument stops the success
 * branch from opening a second dialog. All flows share authkey, fuelwareAPI, the progressDialog
 * spinner and compositeDisposable, so onCreate must build them before any listener can fire, and
 * onDestroy clears every subscription.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.model.UpdateAlternateNumber;
import app.pelnozo.com.fuelwareproject2.modelclasses.EditEmailPojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.NewPrimaryMobilePojo;
import app.pelnozo.com.fuelwareproject2.modelclasses.VerifyActionOtpPojo;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProfileActivity extends SuperActivity {

    /**
     * Assigned in findViewByIds, which onCreate calls right after setContentView; until then these
     * are null, so any method touching them must run after that call.
     */
    TextView tvFullName, tvBusinessName, cus_id_hint, tvUserID,tvUserRole, tvPrimaryNumber,
            tvEmail,tvMobileLabel,tvEmailLabel,change_password;
    ImageView edit_email;
    ImageView edit_priMobile;
    LinearLayout linlayLogoutAll;
    ImageView imgEditPassword, imgDeleteAlternateNo, imgEditAlternateNumber;
    TextView tvAlternateNumber;

    Toolbar toolbar;
    /**
     * Built in onCreate from the Retrofit client; every request in the class goes through it, so
     * it must exist before listeners are attached.
     */
    FuelwareAPI fuelwareAPI;
    Retrofit retrofit;
    /**
     * One spinner shared by the alternate-number and primary-mobile flows; it is shown before a
     * call and dismissed in both onNext and onError so it never stays on screen.
     */
    AlertDialog progressDialog;
    Context context;
    /**
     * Read once in onCreate; the email flow and getUserDetails read the same Const.AUTHKEY entry
     * from the "userdetails" store again instead of using this field.
     */
    String authkey;
    /**
     * Filled either by the server response in getUserDetails or by an "EDIT" event on RxBus, and
     * handed to EditProfileActivity from the menu; it stays null until one of those arrives.
     */
    private EditProfileActivity.ProfileInfo profileInfo;
    private Gson gson;
    /**
     * Collects the RxBus subscription and the Disposable from every CallAPI2 onSubscribe, so
     * onDestroy can stop them all at once.
     */
    CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede findViewByIds, because the ids are looked up in this layout.
        setContentView(R.layout.activity_profile);

        setTitle("Profile");

        setupBackNavigation(null);
        // Runs before setObservers, getUserDetails and the typeface calls, all of which write to
        // the views found here.
        findViewByIds();
        setObservers();
        gson = new Gson();
        // Created before setEventListeners, because every click handler that starts a request
        // shows this spinner.
        progressDialog = new SpotsDialog(this, R.style.Custom);

        SharedPreferences sharedPreferences = getSharedPreferences("userdetails", MODE_PRIVATE);
        authkey = sharedPreferences.getString(Const.AUTHKEY, "");

        retrofit = APIClient.getRetroClient("https://api.backend.example/api/v1/");
        // Requires the retrofit line above; the interface proxy it returns serves every endpoint
        // used below.
        fuelwareAPI = retrofit.create(FuelwareAPI.class);
        // The request is enqueued, so its callback runs later on the main thread; the cached
        // values set below show first, and the server values overwrite them when the response
        // arrives.
        getUserDetails();

        Typeface typeBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Medium.ttf");
        Typeface typeMedium = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.ttf");

        tvFullName.setTypeface(typeBold);
        tvUserRole.setTypeface(typeMedium);
        cus_id_hint.setTypeface(typeBold);
        tvMobileLabel.setTypeface(typeBold);
        tvEmailLabel.setTypeface(typeBold);
        tvUserID.setTypeface(typeMedium);
        tvPrimaryNumber.setTypeface(typeMedium);
        tvEmail.setTypeface(typeMedium);

        // get the userdetails
        String uroll = sharedPreferences.getString("user", "");
        String emailid = sharedPreferences.getString("email", "");
        String mobilenumber = sharedPreferences.getString("mobilenumber", "");
        String fullname = sharedPreferences.getString("fullname", "");
        String lastname = sharedPreferences.getString("fullname", "");
        String businessName = sharedPreferences.getString("businessName", "");

        tvUserID.setText(emailid);
        tvFullName.setText(fullname);
        tvBusinessName.setText(businessName);
        tvUserID.setText(emailid);
        tvPrimaryNumber.setText(mobilenumber);
        tvEmail.setText(emailid);
        tvUserRole.setText(uroll);

        String alternateContact = sharedPreferences.getString("alternateContact", "");
        // Hidden by default and shown only when a non-empty alternate number is cached; the edit
        // icon keeps whatever visibility the layout gives it.
        imgDeleteAlternateNo.setVisibility(View.GONE);
        if(alternateContact!= null && !alternateContact.isEmpty()){
            imgDeleteAlternateNo.setVisibility(View.VISIBLE);
            tvAlternateNumber.setText(alternateContact);
        }

        // Attached last, so no tap can reach a flow before progressDialog, authkey and fuelwareAPI
        // are set.
        setEventListeners();
    }

    /**
     * Wires each icon to its flow; the null dialog argument marks a first request, which lets the
     * request's success branch open the matching OTP dialog.
     */
    private void setEventListeners() {
        edit_priMobile.setOnClickListener(view->sendPrimaryMobileEdit(null));
        edit_email.setOnClickListener(v->editEmail());
        imgEditPassword.setOnClickListener(v->
                startActivity(new Intent(this, ChangePasswordActivity.class))
        );
        linlayLogoutAll.setOnClickListener(view->logoutFromAllDevices());

        // Edit and delete share one OTP request; the ModeEnum value decides which dialog opens
        // once the OTP is sent.
        imgEditAlternateNumber.setOnClickListener(view-> requestOTPForAlternateNumberChange(null, ModeEnum.EDIT));
        imgDeleteAlternateNo.setOnClickListener(view-> requestOTPForAlternateNumberChange(null, ModeEnum.DELETE));
    }

    /**
     * Listens on RxBus for a map holding "EDIT", which carries an updated ProfileInfo; maps
     * without that key are ignored. The subscription is stored so it ends with the activity.
     */
    private void setObservers(){
        compositeDisposable.add(
            RxBus.getInstance().toObservable().subscribe(new Consumer<Map<Object, Object>>() {
                @Override
                public void accept(Map<Object, Object> map) throws Exception {
                    if(map.containsKey("EDIT")){
                        Object object = map.get("EDIT");
                        // The instanceof check guards the cast; any other value stored under
                        // "EDIT" is ignored and the name stays unchanged.
                        if(object instanceof EditProfileActivity.ProfileInfo){
                            profileInfo  = (EditProfileActivity.ProfileInfo) object;
                            tvFullName.setText(profileInfo.first_name + " "+ profileInfo.getLast_name());
                        }
                    }
                }
            })
        );
    }

    /**
     * Asks the server to send an OTP to the primary mobile before an alternate-number change.
     * Without a connection it only shows a toast and sends nothing. A null dialog means a first
     * request, so success opens the DELETE or EDIT dialog; a non-null dialog means a resend from
     * that open dialog, so success only shows the toast.
     */
    private void requestOTPForAlternateNumberChange(Dialog dialog, ModeEnum mode){
       if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
       }else{
            progressDialog.show();
            CallService.CallAPI2(fuelwareAPI.requestOTP(authkey),  new CallServiceInterface<Response<ResponseBody>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    compositeDisposable.add(d);
                }

                @Override
                public void onNext(Response<ResponseBody> bodyResponse) {
                    progressDialog.dismiss();
                    // Non-2xx responses fall to the else branch, where the error body is parsed as
                    // JSON and its "message" is shown; a body that isn't JSON lands in the catch
                    // and shows nothing.
                    if(bodyResponse.isSuccessful()){
                        MLog.showLongToast( getApplicationContext(), "OTP has sent to primary mobile mobile Number.");
                        // For example, the delete icon passes null with DELETE and reaches
                        // enterOTPForDeleteAlternateNoDialog, while the Resend link passes its own
                        // dialog and skips this block.
                        if(dialog == null){
                            if(mode == ModeEnum.DELETE){
                                enterOTPForDeleteAlternateNoDialog(mode);
                            }else{
                                enterOTPForAlternateNumberChange(mode);
                            }
                        }
                    }else{
                        try {
                            JSONObject jsonObject = new JSONObject(bodyResponse.errorBody().string());
                            MLog.showToast(getApplicationContext(), jsonObject.getString("message"));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.dismiss();
                    // The spinner is dismissed first so a network failure doesn't leave it over
                    // the screen before the inherited handler reports the error.
                    handlerNetworkError(e);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Collects the OTP for removing the alternate number and sends it with an empty number to
     * deleteAlternateNumber. The mode is kept only so Resend can pass it back to the request
     * method.
     */
    private void enterOTPForDeleteAlternateNoDialog(ModeEnum mode){
        Dialog deleteAlternateNumberDialog = new Dialog(this);
        deleteAlternateNumberDialog.setContentView(R.layout.dialogof_verify_action_otp);
        EditText etOtp = deleteAlternateNumberDialog.findViewById(R.id.text_actionOTP);
        TextView btnCancel = deleteAlternateNumberDialog.findViewById(R.id.btn_dialog_cancel);
        TextView btnContinue = deleteAlternateNumberDialog.findViewById(R.id.btn_dialog_continue);
        TextView tvTitle = deleteAlternateNumberDialog.findViewById(R.id.tvTitle);
        TextView tvResend = deleteAlternateNumberDialog.findViewById(R.id.tvReSend);
        deleteAlternateNumberDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        deleteAlternateNumberDialog.show();
        // Not cancelable, so the back key and outside taps don't close it; only Cancel, a success
        // or a network error closes it.
        deleteAlternateNumberDialog.setCancelable(false);
        tvTitle.setText("We have sent OTP to your primary Mobile " + MyPreferences.getStringValue(getApplicationContext(), "mobilenumber") + ", Enter OTP to continue");
        btnCancel.setOnClickListener(view->{
            deleteAlternateNumberDialog.dismiss();
        });

        // Passing this dialog marks the call as a resend, so the request's success branch doesn't
        // stack a second OTP dialog on top.
        tvResend.setOnClickListener(view-> {
            this.requestOTPForAlternateNumberChange(deleteAlternateNumberDialog, mode);
        });

        btnContinue.setOnClickListener(view-> {
            String otp = etOtp.getText().toString().trim();
            // The OTP must have at least 4 characters after trimming: "123" gets the error and
            // "1234" goes to the server.
            if(otp.isEmpty() || otp.length() < 4){
                etOtp.setError("Enter OTP.");
                etOtp.requestFocus();
            }else{
                // delete alternate number

                progressDialog.show();
                // The number field is sent empty; only the OTP is supplied for a deletion.
                CallService.CallAPI2(fuelwareAPI.deleteAlternateNumber(this.authkey, new UpdateAlternateNumber("", otp)),
                    new CallServiceInterface<Response<ResponseBody>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(Response<ResponseBody> bodyResponse) {
                            progressDialog.dismiss();
                            if(bodyResponse.isSuccessful()){
                                // On success the cached "alternateContact" is cleared too, so a
                                // later onCreate keeps the delete icon hidden, matching the view
                                // changes made here.
                                deleteAlternateNumberDialog.dismiss();
                                MLog.showToast(ProfileActivity.this, "Alternate Number deleted successfully.");
                                MyPreferences.setStringValue(ProfileActivity.this, "alternateContact", "");
                                imgDeleteAlternateNo.setVisibility(View.GONE);
                                tvAlternateNumber.setText("");
                            }else{
                                try{
                                    JSONObject jsonObject = new JSONObject(bodyResponse.errorBody().string());
                                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            // A network error closes the dialog, so the user must start again from
                            // the icon and request a new OTP.
                            deleteAlternateNumberDialog.dismiss();
                            MLog.showToast(ProfileActivity.this, e.getMessage());
                            handlerNetworkError(e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

            }
        });
    }

    /**
     * Reuses the OTP layout but reveals the mobile field, so one dialog collects both the new
     * alternate number and the OTP before calling updateAlternateNumber.
     */
    private void enterOTPForAlternateNumberChange(ModeEnum mode){
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialogof_verify_action_otp);
        EditText etOtp = dialog.findViewById(R.id.text_actionOTP);
        EditText etMobile   = dialog.findViewById(R.id.etMobileNumber);
        etMobile.setVisibility(View.VISIBLE);

        TextView btnCancel   = dialog.findViewById(R.id.btn_dialog_cancel);
        TextView btnContinue = dialog.findViewById(R.id.btn_dialog_continue);
        TextView tvResend    = dialog.findViewById(R.id.tvReSend);
        TextView tvTitle     = dialog.findViewById(R.id.tvTitle);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        dialog.setCancelable(false);
        tvTitle.setText("We have sent OTP to your primary Mobile " + MyPreferences.getStringValue(getApplicationContext(), "mobilenumber") + ", Enter OTP to continue");
        tvResend.setOnClickListener(view-> requestOTPForAlternateNumberChange(dialog, mode));

        btnCancel.setOnClickListener(view->{
            dialog.dismiss();
        });

        btnContinue.setOnClickListener(view->{
            String newNumber = etMobile.getText().toString().trim();
            String otp = etOtp.getText().toString().trim();
            // The number is checked before the OTP and must have at least 10 characters after
            // trimming: "98765" stops here with the OTP never checked, and "9876543210" moves on
            // to the OTP check.
            if(newNumber.isEmpty() || newNumber.length() < 10){
                etMobile.setError("Enter new alternate mobile mobile Number!");
                etMobile.requestFocus();
            }else{
                // Same rule as the delete dialog: at least 4 characters after trimming.
                if(otp.isEmpty() || otp.length() < 4){
                    etOtp.setError("Enter OTP!");
                    etOtp.requestFocus();
                }else{

                    progressDialog.show();
                    CallService.CallAPI2(fuelwareAPI.updateAlternateNumber(this.authkey, new UpdateAlternateNumber(newNumber, otp)),
                        new CallServiceInterface<Response<ResponseBody>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                compositeDisposable.add(d);
                            }

                            @Override
                            public void onNext(Response<ResponseBody> bodyResponse) {
                                progressDialog.dismiss();
                                if(bodyResponse.isSuccessful()){
                                    dialog.dismiss();
                                    MLog.showToast(ProfileActivity.this, "Alternate Number updated successfully.");
                                    // The new number is written to the cache and the delete icon
                                    // shown, because an alternate number now exists and onCreate
                                    // reads this key on the next launch.
                                    MyPreferences.setStringValue(ProfileActivity.this, "alternateContact", newNumber);
                                    tvAlternateNumber.setText(newNumber);
                                    imgDeleteAlternateNo.setVisibility(View.VISIBLE);
                                }else{
                                    try{
                                        JSONObject jsonObject = new JSONObject(bodyResponse.errorBody().string());
                                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressDialog.dismiss();
                                // As with deletion, a network error closes the dialog and the flow
                                // restarts from the edit icon.
                                dialog.dismiss();
                                MLog.showToast(ProfileActivity.this, e.getMessage());
                                handlerNetworkError(e);
                            }

                            @Override
                            public void onComplete() { }
                        });
                }
            }
        });
    }

    /**
     * Asks for confirmation in a standard AlertDialog; one listener serves both buttons and
     * switches on which button was pressed.
     */
    private void logoutFromAllDevices() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    Toast.makeText(this, "This feature is not implemented!", Toast.LENGTH_SHORT).show();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialog.dismiss();
                    break;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, unlike the OTP dialogs, so the back key or an outside tap also closes it.
        builder.setMessage("This action will clear user session from all devices/browser including this device?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).setCancelable(true).show();
    }

    /**
     * Looks up the views of activity_profile; it only works after setContentView, and the dialog
     * views are looked up separately in their own layouts.
     */
    private void findViewByIds() {
        tvFullName = findViewById(R.id.tvFullName);
        tvBusinessName = findViewById(R.id.tvBusinessName);
        cus_id_hint = findViewById(R.id.textView_userid);
        tvMobileLabel = findViewById(R.id.tvMobileLabel);
        tvEmailLabel = findViewById(R.id.tvEmailLabel);
        tvUserID = findViewById(R.id.tvUserID);
        tvPrimaryNumber = findViewById(R.id.tvPrimaryNumber);
        tvEmail = findViewById(R.id.tvEmail);
        imgEditPassword = findViewById(R.id.imgEditPassword);
        tvUserRole = findViewById(R.id.tvUserRole);
        edit_priMobile = findViewById(R.id.edit_priMobile);
        edit_email = findViewById(R.id.edit_email);
        linlayLogoutAll = findViewById(R.id.linlayLogoutAll);

        tvAlternateNumber   = findViewById(R.id.tvAlternateNumber);
        imgEditAlternateNumber = findViewById(R.id.imgEditAlternateNumber);
        imgDeleteAlternateNo = findViewById(R.id.imgDeleteAlternateNo);
    }

    /**
     * First step of the email change: collects the new address and hands it to sendOTPForEdtiEmail
     * along with this dialog and its field, so the server's answer can close the dialog or mark
     * the field.
     */
    public void editEmail(){
        final Dialog emailDialog = new Dialog(this);
        emailDialog.setContentView(R.layout.dialogof_new_email);
        final EditText text_email = emailDialog.findViewById(R.id.text_newEmail);
        TextView btn_dialog_cancel = emailDialog.findViewById(R.id.btn_dialog_cancel);
        TextView btn_dialog_continue = emailDialog.findViewById(R.id.btn_dialog_continue);
        emailDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        emailDialog.show();

        // Cancelable here, since no OTP has been sent yet.
        emailDialog.setCancelable(true);

        btn_dialog_cancel.setOnClickListener(view->{
            emailDialog.dismiss();
        });

        btn_dialog_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newEmail = text_email.getText().toString();
                // Only an empty field is rejected locally; the server checks everything else, and
                // its message comes back onto this field.
                if(newEmail.equals("")){
                    text_email.setError("Enter Email Address");
                    text_email.requestFocus();
                }else{
                    //call api to send email id to verify and send OTP
                    sendOTPForEdtiEmail(emailDialog, newEmail, text_email);
                }
            }
        });
    }

    /**
     * Step one of the email change: the server checks the address and sends an OTP. Both
     * emailDialog and text_email are null on a resend, which is why they are null-checked. A
     * success opens the OTP dialog, except on a resend, whose OTP dialog is still open.
     */
    private void sendOTPForEdtiEmail(Dialog emailDialog, final String newEmail, EditText text_email) {
        EditEmailPojo editEmailPojo = new EditEmailPojo();
        editEmailPojo.setEmail(newEmail);
        // The auth key is read again from the store rather than the authkey field; both come from
        // the same Const.AUTHKEY entry.
        SharedPreferences mSharedPref = getSharedPreferences("userdetails", MODE_PRIVATE);
        String getAuthKey = mSharedPref.getString(Const.AUTHKEY, "");

        CallService.CallAPI2(fuelwareAPI.verifyNewEmail(getAuthKey, editEmailPojo),
                new CallServiceInterface<Response<ResponseBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Response<ResponseBody> bodyResponse) {
                try{
                    if ( bodyResponse.isSuccessful()) {
                        // The first dialog closes as soon as the server accepts; on a resend this
                        // parameter is null and nothing is closed.
                        if(emailDialog != null) emailDialog.dismiss();
                        String body_value = bodyResponse.body().string();
                        // The body is parsed but its values are not read; if it isn't JSON, the
                        // catch skips the toast and the OTP dialog even though the email dialog is
                        // already closed.
                        JSONObject jsonObject = new JSONObject(body_value);

                        MLog.showLongToast(ProfileActivity.this, "OTP sent successfully.");
                        if(emailDialog != null) showEmailEditOTPDialog(newEmail);

                    } else {
                        JSONObject json = new JSONObject(bodyResponse.errorBody().string());
                        // The server message goes onto the address field; on a resend there is no
                        // field, so a rejection shows nothing.
                        if(text_email != null){
                            text_email.setError(json.getString("message"));
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // This flow shows no spinner, so there is none to dismiss before the error is
                // handled.
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Second step of the email change: sends the address together with the entered OTP to
     * updateNewEmail. Success closes the dialog and reloads the profile so tvEmail shows the
     * server's stored value.
     */
    private void showEmailEditOTPDialog(String newEmail ){

        final Dialog dialogEmailOtp = new Dialog(this);
        dialogEmailOtp.setContentView(R.layout.dialogof_verify_action_otp);

        final EditText text_actionOTP = dialogEmailOtp.findViewById(R.id.text_actionOTP);
        TextView btn_dialog_cancel = dialogEmailOtp.findViewById(R.id.btn_dialog_cancel);
        TextView btn_dialog_continue = dialogEmailOtp.findViewById(R.id.btn_dialog_continue);
        TextView btnReSend = dialogEmailOtp.findViewById(R.id.tvReSend);
        TextView tvTitle = dialogEmailOtp.findViewById(R.id.tvTitle);
        dialogEmailOtp.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogEmailOtp.show();
        dialogEmailOtp.setCancelable(true);

        btnReSend.setOnClickListener(view->{
            // Null dialog and field make sendOTPForEdtiEmail resend without opening another OTP
            // dialog over this one.
            sendOTPForEdtiEmail(null, newEmail, null);
        });

        // The title names the primary mobile read from MyPreferences as the OTP destination, the
        // same wording as the other OTP dialogs.
        tvTitle.setText("We have sent OTP to your primary Mobile " + MyPreferences.getStringValue(getApplicationContext(), "mobilenumber") + ", Enter OTP to continue");
        btn_dialog_cancel.setOnClickListener(view-> dialogEmailOtp.dismiss());

        btn_dialog_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otp = text_actionOTP.getText().toString();
                // Only an empty OTP is rejected here; there is no length minimum and no trimming,
                // unlike the alternate-number dialogs.
                if(!otp.isEmpty()){
                    EditEmailPojo editEmailPojo = new EditEmailPojo();
                    editEmailPojo.setEmail(newEmail);
                    editEmailPojo.setOtp(otp);

                    SharedPreferences mSharedPref = getSharedPreferences("userdetails", MODE_PRIVATE);
                    String getAuthKey = mSharedPref.getString(Const.AUTHKEY, "");
                    CallService.CallAPI2(fuelwareAPI.updateNewEmail(getAuthKey, editEmailPojo),
                            new CallServiceInterface<Response<ResponseBody>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(Response<ResponseBody> bodyResponse) {
                            if (bodyResponse.isSuccessful()) {
                                try{
                                    dialogEmailOtp.dismiss();
                                    String body_value = bodyResponse.body().string();
                                    JSONObject jsonObject = new JSONObject(body_value);
                                    // A fresh server read, rather than setting tvEmail from
                                    // newEmail, keeps the screen in step with what the server
                                    // stored.
                                    ProfileActivity.this.getUserDetails();
                                    Toast.makeText(getApplicationContext(), "Email Address Updated Successfully", Toast.LENGTH_LONG).show();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            } else {
                                try{
                                    JSONObject jsonObject = new JSONObject(bodyResponse.errorBody().string());
                                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            handlerNetworkError(e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }else{
                    text_actionOTP.setError("Enter OTP");
                }
            }
        });
    }

    public void verifyEmailOTP(String otp, String email){
    }

    /**
     * Fetches the profile through a plain Retrofit enqueue rather than CallService, so the
     * response arrives on the main thread and the views can be set directly. The "data" object is
     * mapped by Gson into profileInfo and then shown. A network failure does nothing, so the
     * cached values from onCreate remain.
     */
    public void getUserDetails(){

        SharedPreferences mobileSharedPref = getSharedPreferences("userdetails", MODE_PRIVATE);
        String getAuthKey = mobileSharedPref.getString(Const.AUTHKEY, "");

        fuelwareAPI.getUserDetails(getAuthKey).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()){
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // getString returns the nested object's JSON text, which Gson then parses
                        // into ProfileInfo.
                        String data = jsonObject.getString("data");
                        profileInfo = gson.fromJson(data, EditProfileActivity.ProfileInfo.class);

                        // The user-id view now shows the profile id, replacing the email that
                        // onCreate put there from the cache.
                        tvUserID.setText(profileInfo.id);
                        tvBusinessName.setText(profileInfo.business);
                        tvFullName.setText(profileInfo.first_name + " "+ profileInfo.getLast_name());
                        tvUserRole.setText(profileInfo.formatted_role);
                        tvEmail.setText(profileInfo.email);
                        tvPrimaryNumber.setText(profileInfo.mobile);
                        tvAlternateNumber.setText(profileInfo.contact);
                    }else {
                        JSONObject json = new JSONObject(response.errorBody().string());
                        MLog.showLongToast(ProfileActivity.this, json.getString("message"));
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * First step of the primary-mobile change: sends an OTP to the current primary number. A null
     * originDialog means the edit icon was tapped, so success opens the verify dialog; the verify
     * dialog's Resend passes itself, and success then only shows the toast.
     */
    public void sendPrimaryMobileEdit(Dialog originDialog) {
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
        }else{
            progressDialog.show();
            CallService.CallAPI2(fuelwareAPI.requestOTP(authkey),  new CallServiceInterface<Response<ResponseBody>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    compositeDisposable.add(d);
                }

                @Override
                public void onNext(Response<ResponseBody> bodyResponse) {
                    progressDialog.dismiss();
                    if(bodyResponse.isSuccessful()){
                        MLog.showLongToast( getApplicationContext(), "OTP sent to primary mobile mobile Number.");
                        if(originDialog == null){
                            verifyOTPonOLDMobileDialog();
                        }
                    }else{
                        try {
                            JSONObject jsonObject = new JSONObject(bodyResponse.errorBody().string());
                            MLog.showToast(getApplicationContext(), jsonObject.getString("message"));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    progressDialog.dismiss();
                    handlerNetworkError(e);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Second step: checks the OTP sent to the current number through verifyPrimaryOtp. On success
     * the server returns data.token, which the following steps carry until the final confirmation.
     */
    private void verifyOTPonOLDMobileDialog(){
        final Dialog verifyDialog  = new Dialog(this);
        verifyDialog.setContentView(R.layout.dialogof_verify_action_otp);

        final EditText etActionOTP = verifyDialog.findViewById(R.id.text_actionOTP);
        TextView btnCancel = verifyDialog.findViewById(R.id.btn_dialog_cancel);
        TextView btnContinue = verifyDialog.findViewById(R.id.btn_dialog_continue);
        TextView btnResend = verifyDialog.findViewById(R.id.tvReSend);
        TextView tvTitle = verifyDialog.findViewById(R.id.tvTitle);

        verifyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        verifyDialog.show();

        verifyDialog.setCancelable(false);

        // close dialog...
        btnCancel.setOnClickListener(view->verifyDialog.dismiss());

        // Resend OTP to Old Number
        btnResend.setOnClickListener(v->{
            sendPrimaryMobileEdit(verifyDialog);
        });

        tvTitle.setText("We have sent OTP to your primary Mobile " + MyPreferences.getStringValue(getApplicationContext(), "mobilenumber") + ", Enter OTP to continue");
        btnContinue.setOnClickListener(view->{
            String otp = etActionOTP.getText().toString().trim();
            if(otp.isEmpty()){
                etActionOTP.setError("Enter OTP.");
                etActionOTP.requestFocus();
            }else{
                VerifyActionOtpPojo pojo = new VerifyActionOtpPojo();
                pojo.setOtp(otp);

                progressDialog.show();
                CallService.CallAPI2(fuelwareAPI.verifyPrimaryOtp(authkey, pojo),  new CallServiceInterface<Response<ResponseBody>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Response<ResponseBody> bodyResponse) {
                        progressDialog.dismiss();
                        if(bodyResponse.isSuccessful()) {
                            try {
                                JSONObject json = new JSONObject(bodyResponse.body().string());
                                JSONObject data = json.getJSONObject("data");
                                // If "data" or "token" is missing, the JSON error lands in the
                                // catch and the dialog stays open with the spinner already gone.
                                String token = data.getString("token");
                                verifyDialog.dismiss();
                                showNewPrimaryNumberDialog(token);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }else{
                            try{
                                JSONObject json = new JSONObject(bodyResponse.errorBody().string());
                                // A wrong OTP is shown on the field and focused, leaving the
                                // dialog open for another try or a resend.
                                etActionOTP.setError(json.getString("message"));
                                etActionOTP.requestFocus();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        // A network error closes the dialog, so the user restarts from the edit
                        // icon.
                        verifyDialog.dismiss();
                        handlerNetworkError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
    }

    /**
     * Third step: collects the new primary number and passes it on with the token from the OTP
     * check.
     */
    public void showNewPrimaryNumberDialog(String token){

        final Dialog newMobileDialog = new Dialog(this);
        newMobileDialog.setContentView(R.layout.dialogof_new_mobile);
        final EditText text_newMobile = newMobileDialog.findViewById(R.id.text_newMobile);
        TextView btn_dialog_cancel = newMobileDialog.findViewById(R.id.btn_dialog_cancel);
        TextView btn_dialog_continue = newMobileDialog.findViewById(R.id.btn_dialog_continue);
        newMobileDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        newMobileDialog.show();

        newMobileDialog.setCancelable(false);

        btn_dialog_cancel.setOnClickListener(view-> newMobileDialog.dismiss());
        btn_dialog_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String newMobile = text_newMobile.getText().toString();
                // Only the length is checked, with no trimming: "12345" gets the error and any
                // input of 10 or more characters goes on.
                if(newMobile.length() < 10){
                    text_newMobile.setError("Enter New Primary Mobile Number");
                    text_newMobile.requestFocus();
                }else{
                    //call API on verify new Primary Mobile
                    sendOTPtoNewPrimaryMobile(newMobileDialog, newMobile, token);
                }
            }
        });
    }

    /**
     * Fourth step: asks the server to send an OTP to the new number; the token is not part of this
     * request and is only passed on. Success opens the last dialog only when originDialog is
     * non-null and still showing; the final dialog's Resend passes null, so a resend only shows
     * the toast. No spinner is shown.
     */
    private void sendOTPtoNewPrimaryMobile(Dialog originDialog, String newMobile, String token){
        NewPrimaryMobilePojo newPrimaryMobilePojo = new NewPrimaryMobilePojo();
        newPrimaryMobilePojo.setMobile(newMobile);

        CallService.CallAPI2(fuelwareAPI.verifyNewPrimaryMobile(authkey, newPrimaryMobilePojo),  new CallServiceInterface<Response<ResponseBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Response<ResponseBody> bodyResponse) {
                try{
                    if (bodyResponse.isSuccessful()) {
                        MLog.showToast(getApplicationContext(), "OTP sent to new primary mobile mobile Number");
                        // The isShowing check also keeps a reply that arrives after the user
                        // cancelled from reopening the flow.
                        if(originDialog != null && originDialog.isShowing()){
                            originDialog.dismiss();
                            showVerifyNewPrimaryOtp(newMobile, token);
                        }
                    }else{
                        JSONObject jsonObject = new JSONObject(bodyResponse.errorBody().string());
                        MLog.showToast(getApplicationContext(), jsonObject.getString("message"));
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Last step: shows the new number, collects the OTP sent to it, and sends number, OTP and
     * token to verifyNewPrimaryMobileOTP. Success reloads the profile so tvPrimaryNumber shows the
     * new value.
     */
    public void showVerifyNewPrimaryOtp(String mobileNumber, String token){

        final Dialog newMobileDialog = new Dialog(this);

        newMobileDialog.setContentView(R.layout.dialogof_new_mobile_otp);

        final EditText text_newMobile = newMobileDialog.findViewById(R.id.text_newMobile);
        final EditText text_actionOTP = newMobileDialog.findViewById(R.id.text_actionOTP);

        TextView btn_dialog_cancel = newMobileDialog.findViewById(R.id.btn_dialog_cancel);
        TextView btn_dialog_continue = newMobileDialog.findViewById(R.id.btn_dialog_continue);
        TextView tvReSend = newMobileDialog.findViewById(R.id.tvReSend);

        newMobileDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        newMobileDialog.show();

        newMobileDialog.setCancelable(false);

        text_newMobile.setText(mobileNumber);

        btn_dialog_cancel.setOnClickListener(view-> newMobileDialog.dismiss());
        tvReSend.setOnClickListener(v->{
            // Null originDialog makes sendOTPtoNewPrimaryMobile only resend and toast, without
            // stacking another dialog.
            sendOTPtoNewPrimaryMobile(null, mobileNumber, token);
        });
        btn_dialog_continue.setOnClickListener(view->{
            String otp = text_actionOTP.getText().toString();
            if(otp.isEmpty()){
                text_actionOTP.setError("Enter OTP.");
                text_actionOTP.requestFocus();
            }else{
                NewPrimaryMobilePojo editPMobile = new NewPrimaryMobilePojo();
                editPMobile.setMobile(mobileNumber);
                // Here the OTP is passed as the value MyUtils.parseInteger gives, whereas the
                // other flows send it as text.
                editPMobile.setOtp(MyUtils.parseInteger(otp));
                editPMobile.setToken(token);

                CallService.CallAPI2(fuelwareAPI.verifyNewPrimaryMobileOTP(authkey, editPMobile),
                        new CallServiceInterface<Response<ResponseBody>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Response<ResponseBody> bodyResponse) {
                        try{
                            if (bodyResponse.isSuccessful()) {
                                newMobileDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Primary Mobile Number Updated Successfully.", Toast.LENGTH_LONG).show();
                                // Reloading from the server updates tvPrimaryNumber and
                                // profileInfo.
                                getUserDetails();
                            }else{
                                JSONObject jsonObject = new JSONObject(bodyResponse.errorBody().string());
                                // The server's rejection is shown on the number field, and the
                                // dialog stays open for another try.
                                text_newMobile.setError(jsonObject.getString("message"));
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handlerNetworkError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id comes from the back navigation set up in onCreate, and menu_edit comes from
        // menu_profile.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }else if(id == R.id.menu_edit){
            // profileInfo can still be null here if neither the profile response nor an RxBus
            // event has arrived yet.
            startActivity(new Intent(this, EditProfileActivity.class)
                .putExtra("profile_model", profileInfo)
            );
        }



        // The superclass still sees every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // clear disposes every stored subscription, so later responses or bus events don't reach
        // views of a destroyed activity; unlike dispose it leaves the container usable.
        super.onDestroy();
        compositeDisposable.clear();
    }


    /**
     * Picks the dialog opened after the alternate-number OTP request: DELETE opens the delete
     * dialog and any other value opens the edit dialog.
     */
    enum ModeEnum{
        EDIT, DELETE;
    }
}
