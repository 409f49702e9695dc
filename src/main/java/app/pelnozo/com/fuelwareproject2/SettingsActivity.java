/*
 * Shows the user's OTP call-type setting and lets them change it. fetchSettingsData reads
 * "call_type" from the settings response, turns "otp" or "none" into the labels "OTP Type" or "No
 * OTP Type", and stores that label for display and for preselecting the dialog. Saving from the
 * dialog turns the chosen radio label back into "otp" or "none", sends it, and on completion
 * fetches the settings again so the label matches the server. Every request subscription goes into
 * one CompositeDisposable, which is cleared in onDestroy.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import dmax.dialog.SpotsDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class SettingsActivity extends SuperActivity {

    private SpotsDialog progressDialog;
    LinearLayout lay_callType;
    /**
     * Holds the subscriptions of both the fetch and the save requests so onDestroy can drop them
     * together.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    TextView text_callType;
    /**
     * Display label of the call type the server last returned; it stays null until a fetch
     * succeeds with a known value, and then the dialog preselects nothing.
     */
    String responceCallType;

    /**
     * Argument object passed to setCallType; type stays null when the chosen label is neither "OTP
     * Type" nor "No OTP Type".
     */
    public static class CallTypeModel {

        private String type;

        public void setType(String type) {
            this.type = type;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupBackNavigation(((Toolbar) findViewById(R.id.toolbar)));

        progressDialog = new SpotsDialog(SettingsActivity.this, R.style.Custom);
        lay_callType =  (LinearLayout)findViewById(R.id.lay_callType);
        text_callType = (TextView)findViewById(R.id.text_callType);

        fetchSettingsData();

        lay_callType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, so it always opens preselected from the
                // latest fetched label rather than from an earlier unsaved choice.
                final Dialog callTypeDialog = new Dialog(SettingsActivity.this);
                callTypeDialog.setContentView(R.layout.dialogof_select_call_type);

                final RadioGroup radioGroup = callTypeDialog.findViewById(R.id.radioCallGroup);

                final RadioButton radioBtnOTP = callTypeDialog.findViewById(R.id.radioOTPCall);
                final RadioButton radioBtnNoOTP = callTypeDialog.findViewById(R.id.radioNoCall);
                final TextView cancel = callTypeDialog.findViewById(R.id.button_profile_cancel);
                final TextView save = callTypeDialog.findViewById(R.id.button_profile_save);
                ImageView imgOTPInfo = callTypeDialog.findViewById(R.id.imgOTPInfo);
                ImageView imgNoOTPInfo = callTypeDialog.findViewById(R.id.imgNoOTPInfo);

                // The label is compared with literals, so preselection works only while the fetch
                // code stores exactly these strings.
                if("OTP Type".equals(responceCallType)){
                    radioGroup.check(R.id.radioOTPCall);
                }else if("No OTP Type".equals(responceCallType)){
                    radioGroup.check(R.id.radioNoCall);
                }

                imgOTPInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showInfoPopup(getString(R.string.OTP_INFO_MSG));
                    }
                });

                imgNoOTPInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showInfoPopup(getString(R.string.NO_OTP_INFO_MSG));
                    }
                });

                // Clears the window's default background so only the layout's own drawing shows.
                callTypeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                callTypeDialog.show();
                // Closing by back press or an outside tap is disabled, so the dialog ends only
                // through cancel or save.
                callTypeDialog.setCancelable(false);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callTypeDialog.dismiss();
                    }
                });

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callTypeDialog.dismiss();
                        // The button is looked up by the group's checked id; with nothing checked,
                        // the id is -1 and the lookup finds no button.
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        RadioButton radioButton = callTypeDialog.findViewById(selectedId);
                        // Nothing is checked when the current type could not be loaded
                        if (radioButton != null) {
                            setCallTypeForUser(radioButton);
                        }
                    }
                });

            }
        });
    }

    /**
     * Plain alert with the message and an OK button that only dismisses it.
     */
    private void showInfoPopup(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("OK", null);
        builder.show();
    }

    private void setCallTypeForUser(RadioButton radioButton) {
        // The request value comes from the button's visible text, so it depends on that text
        // matching the literals below after trimming.
        final String selectedType = radioButton.getText().toString().trim();
        final String authToken = MyPreferences.getStringValue(SettingsActivity.this, Const.AUTHKEY);

        final CallTypeModel callTypeModel = new CallTypeModel();
        if (selectedType.equals("OTP Type"))
            callTypeModel.setType("otp");
        else if (selectedType.equals("No OTP Type"))
            callTypeModel.setType("none");

        progressDialog.show();
        Retrofit retrofit = APIClient.getRetroClient(BuildConfig.BASE_URL);
        FuelwareAPI fuelwareAPI = retrofit.create(FuelwareAPI.class);
        // The request carries the auth token, Const.content_type and the model whose type was set
        // above.
        Observable<ResponseClass> observable = fuelwareAPI.setCallType(authToken, Const.content_type, callTypeModel);

        CallService.CallAPI2(observable, new CallServiceInterface<ResponseClass>() {
            @Override
            public void onNext(ResponseClass model) {
                if (model.success) {
                    MLog.showLongToast(getApplicationContext(), "Request has been changed to " + selectedType);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                progressDialog.dismiss();
                handlerNetworkError(throwable);
            }

            @Override
            public void onComplete() {
                // Fetching again after a save updates text_callType and responceCallType from the
                // server; that fetch shows the progress dialog again before this one is dismissed.
                fetchSettingsData();
                progressDialog.dismiss();
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }
        });
    }

    public void fetchSettingsData() {
        // With no connection no request is made and the current label stays as it was.
        if (MyUtils.hasInternetConnection(SettingsActivity.this)) {
            String authToken = MyPreferences.getStringValue(SettingsActivity.this, Const.AUTHKEY);
            progressDialog.show();
            Retrofit retrofit = APIClient.getRetroClient(BuildConfig.BASE_URL);
            FuelwareAPI fuelwareAPI = retrofit.create(FuelwareAPI.class);
            Observable<ResponseClass> observable = fuelwareAPI.getAllSettings(authToken);
            CallService.CallAPI2(observable, new CallServiceInterface<ResponseClass>() {
                @Override
                public void onNext(ResponseClass model) {
                    if (model.success) {
                        try {
                            // The response data is turned into a string and parsed again as a JSON
                            // object; a missing "call_type" key throws and lands in the catch
                            // below.
                            JSONObject object = new JSONObject(model.getData().toString());
                            String callType = object.getString("call_type");
                            // Any value other than "otp" or "none" leaves both the label and
                            // responceCallType unchanged.
                            if (callType.equals("otp")) {

                                text_callType.setText("OTP Type");
                                responceCallType = "OTP Type";

                            } else if (callType.equals("none")) {
                                text_callType.setText("No OTP Type");
                                responceCallType = "No OTP Type";
                            }

                        } catch (Exception e) {
                            // A parse failure is only logged; onComplete still runs and dismisses
                            // the dialog.
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onError(Throwable throwable) {
                    progressDialog.dismiss();
                    handlerNetworkError(throwable);
                }

                @Override
                public void onComplete() {
                    progressDialog.dismiss();
                }

                @Override
                public void onSubscribe(Disposable d) {
                    disposable.add(d);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
      // clear() disposes every collected request subscription, so responses that arrive late no
      // longer reach this activity's views.
      disposable.clear();
    }


}
