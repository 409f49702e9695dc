/*
 * Shows the outlet's indent notifications in a list that filters as the user types, and lets
 * single items be deleted or replaced. On creation the list is loaded once from the server into
 * records, which the NotificationAdapter shares, so each change to records is followed by
 * refresh() on the adapter. Two RxBus subscriptions cooperate: a position event records which row
 * is being edited, and a later "ADD" event replaces the row at that index. Both subscriptions are
 * disposed in onDestroy.
 */
package app.pelnozo.com.fuelwareproject2;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.adapters.NotificationAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import dmax.dialog.SpotsDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;

public class SearchNotificationActivity extends SuperActivity {


    /**
     * Built over the same records instance, so adding, removing or replacing items in records
     * shows up once refresh() or a notify call runs.
     */
    private NotificationAdapter adapter;
    /**
     * Filled by fetchNotifications and then changed in place by the "ADD" observer and
     * deleteNotification; it is never reassigned, because the adapter keeps this reference.
     */
    ArrayList<IndentModel> records = new ArrayList<>();
    private SpotsDialog progressDialog;
    /**
     * Index from the most recent RxBus position event; it stays 0 until one arrives, so an "ADD"
     * with no position event before it replaces the first row.
     */
    private int selectedPosition;
    private Disposable disposable, disposable1;
    EditText searchnotification;
    ImageView searchsubit_button;
    private RecyclerView recyclerView;
    private TextView tvNoRecordsFound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_notification);

        setupBackNavigation(((Toolbar)findViewById(R.id.toolbar_searchalert)));

        // Keeps the keyboard closed on entry even though the search field is on screen.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        progressDialog = new SpotsDialog(SearchNotificationActivity.this, R.style.Custom);

        searchnotification = (EditText) findViewById(R.id.search_alert_et_toolbar);
        searchsubit_button = (ImageView) findViewById(R.id.conform_notifsearch_icon);

        tvNoRecordsFound = findViewById(R.id.tvNoRecordsFound);
        tvNoRecordsFound.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new NotificationAdapter(this, records);
        recyclerView.setAdapter(adapter);

        // Starts the load before the text listener is attached, so typing early filters whatever
        // records holds at that moment.
        fetchNotifications();

        searchnotification.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                ((NotificationAdapter) recyclerView.getAdapter()).getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setObservers();
    }


    private void setObservers() {
        // Position events must come before the matching "ADD" event, because the replacement uses
        // whatever index was stored last.
        disposable1 = RxBus.getInstance().toPositionObservable()
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        selectedPosition = (int) o;
                    }
                });

        disposable = RxBus.getInstance().toObservable()
                .subscribe(new Consumer<Map<Object,Object>>() {
                    @Override
                    public void accept(Map<Object,Object> map) throws Exception {
                        if (map.containsKey("ADD")) {
                            Object object = map.get("ADD");
                            if (object instanceof IndentModel) {
                                // records must already hold an item at selectedPosition; values of
                                // "ADD" that are not an IndentModel are ignored.
                                records.set(selectedPosition,(IndentModel)object);
                                adapter.refresh();
                            }
                        }
                    }
                });
    }


    /**
     * Shows the progress dialog, sends a delete request for the item's id with the stored auth
     * token and outlet id, and removes the row only if the server reports success. The dialog is
     * dismissed in both onError and onComplete.
     */
    public void deleteNotification(final IndentModel indentModel, final int position) {
        final String outletId = MyPreferences.getStringValue(SearchNotificationActivity.this, "outletid");
        final String authToken = MyPreferences.getStringValue(SearchNotificationActivity.this, Const.AUTHKEY);
        progressDialog.show();

        Retrofit retrofit = APIClient.getRetroClient(BuildConfig.BASE_URL);
        final FuelwareAPI fuelwareAPI = retrofit.create(FuelwareAPI.class);

        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<IndentModel>>>() {
            @Override public void onNext(ResponseClass<List<IndentModel>> response) {
                if (response.success) {
                    // position must still point at the same item in records when the response
                    // arrives; for example, removing index 2 from five items leaves four, and rows
                    // 3 and 4 move up to 2 and 3.
                    records.remove(position);
                    recyclerView.getAdapter().notifyItemRemoved(position);
                    adapter.refresh();
                    // Shows the empty message when this removal took out the last item.
                    showRecords();
                }
            }
            @Override public void onError(Throwable throwable) {
                progressDialog.dismiss();
                Toast.makeText(SearchNotificationActivity.this, Const.ERROR_MSG, Toast.LENGTH_LONG).show();
            }
            @Override public void onComplete() {
                progressDialog.dismiss();
            }
        },fuelwareAPI.deleteNotification(authToken, outletId, indentModel.getId()));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    private void fetchNotifications() {
        String outletId = MyPreferences.getStringValue(SearchNotificationActivity.this, "outletid");
        final String authToken = MyPreferences.getStringValue(SearchNotificationActivity.this, Const.AUTHKEY);

        // The outlet id is placed in the base URL path, for example BASE_URL +
        // "outlet/credit-customer/42/", rather than passed as a parameter.
        Retrofit retrofit = APIClient.getRetroClient(BuildConfig.BASE_URL + "outlet/credit-customer/" + outletId + "/");
        final FuelwareAPI fuelwareAPI = retrofit.create(FuelwareAPI.class);

        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<IndentModel>>>() {
            @Override public void onNext(ResponseClass<List<IndentModel>> response) {
                if (response.success) {
                    // Clearing first replaces the list instead of adding to it, so duplicates do
                    // not build up across fetches.
                    records.clear();
                    records.addAll(response.getData());
                    showRecords();
                }
            }
            @Override public void onError(Throwable throwable) {
                Toast.makeText(SearchNotificationActivity.this, Const.ERROR_MSG, Toast.LENGTH_LONG).show();
            }
            @Override public void onComplete() {
                // The adapter is refreshed here, not in onNext, so it runs once after all data has
                // arrived; on error neither onComplete nor the refresh runs.
                RecyclerView recyclerView = findViewById(R.id.recyclerView);
                NotificationAdapter adapter = (NotificationAdapter) recyclerView.getAdapter();
                adapter.refresh();
            }
        },fuelwareAPI.getFilledindents(authToken));
    }


    /**
     * Switches between the list and the empty message, making exactly one of the two visible.
     */
    public void showNoRecordsFound(boolean flag) {
        if (flag) {
            recyclerView.setVisibility(View.GONE);
            tvNoRecordsFound.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvNoRecordsFound.setVisibility(View.GONE);
        }
    }


    /**
     * Toggles only the empty message; the RecyclerView keeps whatever visibility it had.
     */
    private void showRecords() {
        if(records.size() > 0) {
            tvNoRecordsFound.setVisibility(View.GONE);
        } else {
            tvNoRecordsFound.setVisibility(View.VISIBLE);
        }
    }


    @Override protected void onDestroy() {
        // Both subscriptions are disposed before super.onDestroy so later RxBus events no longer
        // change this activity's records.
        disposable.dispose();
        disposable1.dispose();
        super.onDestroy();
    }

}
