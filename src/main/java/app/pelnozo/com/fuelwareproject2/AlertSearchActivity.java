/*
 * Loads the outlet's alerts from the backend once when the screen opens, sorts them and shows them
 * in a list that narrows as the user types into the toolbar search field. prepareAlertData checks
 * connectivity, reads the stored outlet id and auth key and subscribes to the request. onNext
 * fills the shared data list, and onComplete sorts it and hands it to a ResultCallback that builds
 * the adapter. The text watcher filters only once that adapter exists, and onDestroy cancels any
 * pending request and closes the progress dialog.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.adapters.AlertListAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.model.AlertModel;
import app.pelnozo.com.fuelwareproject2.tab_fragments.AlertFragment;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import dmax.dialog.SpotsDialog;

import io.reactivex.disposables.Disposable;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlertSearchActivity extends SuperActivity {

    /**
     * Filled by onNext of the alert request and sorted in onComplete; it is cleared first so that
     * a successful response replaces the contents instead of appending to them.
     */
    private ArrayList<AlertModel> data = new ArrayList<>();
    private AlertDialog progressDialog;
    /**
     * Subscription of the alert request, kept so onDestroy can cancel it if the screen closes
     * before the call finishes.
     */
    private Disposable disposable;
    EditText search_alert;
    ImageView searchsubit_button;
    AlertListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Separate copy of the loaded alerts handed to the adapter, so the adapter's list is not the
     * same object as data.
     */
    private List<AlertModel> filteredList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_search);
        progressDialog = new SpotsDialog(this, R.style.Custom);
        // Keeps the keyboard hidden when the screen opens, even though the search field is on
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        search_alert=findViewById(R.id.search_alert_et_toolbar);
        setupBackNavigation((Toolbar) findViewById(R.id.toolbar_searchalert));
        searchsubit_button=findViewById(R.id.conform_search_icon);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The callback runs only from onComplete, so when offline or on error the adapter stays
        // null, the list stays empty and typing does nothing.
        prepareAlertData(new ResultCallback() {
            @Override
            public void onResult(List<AlertModel> resultData) {
                filteredList = new ArrayList<>();
                filteredList.addAll(resultData);
                adapter = new AlertListAdapter(filteredList,AlertSearchActivity.this);
                recyclerView.setAdapter(adapter);
            }
        });
     search_alert.addTextChangedListener(new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // the adapter only exists once the alerts have been loaded
            if (adapter != null) {
                adapter.filter(s.toString());
            }
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void afterTextChanged(Editable s) {
         }
     });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public interface ResultCallback {
        /**
         * Receives the alert list already sorted, once the request has completed.
         */
        void onResult(List<AlertModel> filteredList);
    }
    private void prepareAlertData(ResultCallback callback) {
        // Returns before the progress dialog is shown, so no spinner is left on screen when
        // offline.
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(AlertSearchActivity.this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.show();
        String outletid = MyPreferences.getStringValue(AlertSearchActivity.this, "outletid");
        String authKey = MyPreferences.getStringValue(AlertSearchActivity.this, Const.AUTHKEY);
        Retrofit retrofit = APIClient.getRetroClient(BuildConfig.BASE_URL);
        FuelwareAPI api = retrofit.create(FuelwareAPI.class);
        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<AlertModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(ResponseClass<List<AlertModel>> response) {
                // When success is false, data keeps its previous contents (empty on first load),
                // and onComplete still passes that list on.
                if (response.success) {
                    data.clear();
                    data.addAll(response.getData());
                }

            }

            @Override
            public void onError(Throwable e) {
                // Under the RxJava contract an error ends the stream without onComplete, so the
                // result callback is not invoked on this path.
                progressDialog.hide();
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
                progressDialog.hide();
                // Uses the comparator class declared in AlertFragment to order the alerts before
                // they are handed to the callback.
                Collections.sort(data, new AlertFragment.CustomComparator());
                callback.onResult(data);
            }
        }, api.getallalertsNew(authKey, outletid));
    }

    @Override
    protected void onDestroy() {
        // Disposing stops callbacks from reaching this activity and its dialog after it is
        // destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
