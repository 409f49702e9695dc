/*
 * Lets the signed-in user change their password. onCreate wires the three fields and the button,
 * and a tap runs changePassword, which checks the form locally and then sends the stored auth key
 * with a ResetPasswordModel through CallService.CallAPI2. The request's Disposable goes into
 * compositeDisposable, so onDestroy can dispose it and close the progress dialog. A success closes
 * the screen, an HTTP error reply shows the server's JSON "message", and a transport failure goes
 * to handlerNetworkError.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import dmax.dialog.SpotsDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Changes the signed-in user's password: current, new and confirmation go to resetPassword.
 */
public class ChangePasswordActivity extends SuperActivity {
    private EditText etCurrentPassword, etNewPassword, etConfirmPassword;
    private AlertDialog progressDialog;
    /**
     * Holds the subscription of a request in flight. clear() in onDestroy disposes it, so later
     * events no longer reach a finished screen.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Body of common/update-password.
     */
    public static class ResetPasswordModel {
        public String old_password;
        public String new_password;
        public String new_password_confirmation;

        public ResetPasswordModel(String old_password, String new_password, String new_password_confirmation) {
            this.old_password = old_password;
            this.new_password = new_password;
            this.new_password_confirmation = new_password_confirmation;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle("Change Password");
        setupBackNavigation((Toolbar) findViewById(R.id.toolbar));
        // One dialog is reused for every request. It is shown before the call and dismissed in
        // onNext or onError.
        progressDialog = new SpotsDialog(this, R.style.Custom);
        etCurrentPassword = findViewById(R.id.etCurrentPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        findViewById(R.id.btnChangePassword).setOnClickListener(v -> changePassword());
    }

    private void changePassword() {
        String current = etCurrentPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String confirm = etConfirmPassword.getText().toString();
        // The checks run in order: empty fields, mismatch, then connectivity. Each ends with one
        // toast and a return, so a failing form never sends a request. Passwords are not trimmed,
        // so a field holding only spaces passes and the spaces are sent.
        if (current.isEmpty() || newPassword.isEmpty() || confirm.isEmpty()) {
            MLog.showToast(this, "Please fill in all the password fields.");
            return;
        }
        // Exact, case-sensitive comparison, so "Abc1" against "abc1" is rejected here.
        if (!newPassword.equals(confirm)) {
            MLog.showToast(this, "New password and confirm password do not match.");
            return;
        }
        if (!MyUtils.hasInternetConnection(this)) {
            MLog.showToast(this, Const.NO_INTERNET_MSG);
            return;
        }
        progressDialog.show();
        // Read at tap time, so the key LoginActivity stored is the one sent.
        String authKey = MyPreferences.getStringValue(this, Const.AUTHKEY);
        CallService.CallAPI2(APIClient.getApiService().resetPassword(authKey, new ResetPasswordModel(current, newPassword, confirm)), new CallServiceInterface<Response<ResponseBody>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Response<ResponseBody> response) {
                // Dismissed before branching, so the dialog closes for both success and error
                // statuses.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    MLog.showToast(getApplicationContext(), "Password changed successfully.");
                    // Closing the screen returns the user to the screen that opened it.
                    finish();
                } else {
                    try {
                        // The error body is expected to be JSON with a "message" key. If it is not
                        // JSON or lacks the key, the exception is only printed: no toast appears
                        // and the form stays as it was.
                        MLog.showToast(getApplicationContext(), new JSONObject(response.errorBody().string()).getString("message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                // handlerNetworkError chooses the toast from the exception type: HTTP status, no
                // connection, or a general message.
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing on the up arrow still lets the super call run, and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, so no callback runs against the torn-down views.
        compositeDisposable.clear();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
