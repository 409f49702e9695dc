/*
 * Entry screen for signing in. onCreate first checks the stored "loginstatus" and, if it is
 * "true", forwards to MainActivity before any layout is inflated. Otherwise the button runs login,
 * which posts the username, password, Const.DEVICE_TYPE and "credit-customer" with Retrofit's
 * enqueue. From a successful reply's "data" object it stores the auth header value under
 * Const.AUTHKEY, which the other screens send, then opens the dashboard and finishes.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import dmax.dialog.SpotsDialog;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. Signs in and stores "token_type token" under Const.AUTHKEY; a stored "loginstatus"
 * of "true" (written by MainActivity) skips straight to the dashboard.
 */
public class LoginActivity extends SuperActivity {
    private EditText etUsername, etPassword;
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips setContentView, so the fields and progressDialog stay null. The
        // null check in onDestroy covers that case.
        if ("true".equals(MyPreferences.getStringValue(this, "loginstatus"))) {
            openDashboard();
            return;
        }
        setContentView(R.layout.activity_login);
        progressDialog = new SpotsDialog(this, R.style.Custom);
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.btnLogin).setOnClickListener(v -> login());
        findViewById(R.id.tvRegister).setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
    }

    private void login() {
        // Only the username is trimmed. Spaces in the password count as typed.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            MLog.showToast(this, "Please enter username and password.");
            return;
        }
        if (!MyUtils.hasInternetConnection(this)) {
            MLog.showToast(this, Const.NO_INTERNET_MSG);
            return;
        }
        progressDialog.show();
        // Retrofit delivers these callbacks on the Android main thread, so they can touch the
        // dialog and start activities directly.
        APIClient.getApiService().post_login(username, password, Const.DEVICE_TYPE, "credit-customer").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    if (response.isSuccessful()) {
                        JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                        // The two parts are joined with one space. For example, token_type
                        // "Bearer" and token "abc" store "Bearer abc".
                        MyPreferences.setStringValue(LoginActivity.this, Const.AUTHKEY, data.getString("token_type") + " " + data.getString("token"));
                        openDashboard();
                    } else {
                        // The rejection reason comes from the error body's "message". A body that
                        // is not JSON ends in the catch below with no toast.
                        MLog.showToast(LoginActivity.this, new JSONObject(response.errorBody().string()).getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                // Every failure gets the same general message here, whatever the cause, unlike the
                // screens that use handlerNetworkError.
                MLog.showToast(getApplicationContext(), Const.ERROR_MSG);
            }
        });
    }

    private void openDashboard() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so Back from the dashboard does not
        // return to the login form.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
