/*
 * Shows the account's drivers and representatives in a searchable list, with add, edit and delete
 * flows. fetchDriverList loads the server list into records, the same list object the
 * DriverListAdapter holds, and then refreshes the adapter and the title. deleteDriver removes an
 * entry only after the server confirms. The add and edit screens report back through RxBus:
 * setObserver inserts added drivers at the top or replaces the entry at selectedPosition, which
 * openEditDriverActivity must set before the edit screen opens. Every subscription goes into one
 * CompositeDisposable that onDestroy clears.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.adapters.DriverListAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.modelclasses.DriverModel;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import dmax.dialog.SpotsDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DriversListActivity extends SuperActivity implements SearchView.OnQueryTextListener {

    /**
     * Shared by reference with the adapter; every change here is followed by adapter.refresh() and
     * showTitle() so the list and the title count stay in step.
     */
    private List<DriverModel> records = new ArrayList<DriverModel>();
    private RecyclerView recyclerView;
    private DriverListAdapter adapter;
    public AlertDialog progressDialog;
    /**
     * Index in records of the driver being edited, set by openEditDriverActivity and read when an
     * EDIT event arrives.
     */
    private int selectedPosition;
    private TextView tvNoRecordsFound;
    /**
     * Base title; showTitle appends the record count in brackets.
     */
    private String screenTitle = "Your Drivers/Rep";
    /**
     * Holds the RxBus subscription and every API request, so one clear in onDestroy stops them
     * all.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drivers_list);
        findViewByIds();
        showTitle();
        setupBackNavigation((Toolbar) findViewById(R.id.toolbar));
        progressDialog = new SpotsDialog(this, R.style.Custom);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created over the still-empty list so that search and bus events have an
        // adapter to work with before the fetch finishes.
        adapter = new DriverListAdapter(records, DriversListActivity.this);
        recyclerView.setAdapter(adapter);

        FloatingActionButton fabAddDriver = (FloatingActionButton) findViewById(R.id.add_vehicle);
        fabAddDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DriversListActivity.this, AddDriverActivity.class);
                startActivity(intent);
            }
        });
        // The list starts visible; showTitle after the fetch settles visibility from the actual
        // count. When offline the fetch returns at once and the empty list stays shown.
        recyclerView.setVisibility(View.VISIBLE);
        tvNoRecordsFound.setVisibility(View.GONE);
        setEventListeners();
        fetchDriverList();
        // The subscription lives until onDestroy, so events posted while the add or edit screens
        // are on top are applied to this list.
        setObserver();
    }

    private void findViewByIds() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_vehicleList);
        tvNoRecordsFound = (TextView) findViewById(R.id.tvNoRecordsFound);
    }

    private void setEventListeners() {
    }

    private void setObserver() {
        compositeDisposable.add(RxBus.getInstance().toObservable().subscribe(new Consumer<Map<Object, Object>>() {
            @Override
            public void accept(Map<Object, Object> stringObjectMap) throws Exception {
                // ADD is checked first, so a map carrying both keys is treated as an add. Example:
                // with 3 drivers, an added driver goes to index 0 and the title becomes "Your
                // Drivers/Rep (4)".
                if (stringObjectMap.containsKey("ADD")) {
                    Object object = stringObjectMap.get("ADD");
                    if (object instanceof DriverModel) {
                        records.add(0, (DriverModel) object);
                    }
                } else if (stringObjectMap.containsKey("EDIT")) {
                    Object object = stringObjectMap.get("EDIT");
                    if (object instanceof DriverModel) {
                        // Replaces by the remembered index instead of searching by id, so an EDIT
                        // result is expected to belong to the driver opened through
                        // openEditDriverActivity.
                        records.set(selectedPosition, (DriverModel) object);
                    }
                }
                // Runs for every event, even one whose value was not a DriverModel and changed
                // nothing.
                adapter.refresh();
                showTitle();
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void fetchDriverList() {
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        Retrofit retrofit = APIClient.getRetroClient(BuildConfig.BASE_URL);
        FuelwareAPI api = retrofit.create(FuelwareAPI.class);
        String authKey = MyPreferences.getStringValue(DriversListActivity.this, Const.AUTHKEY);
        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<DriverModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ResponseClass<List<DriverModel>> response) {
                // Replaces the list wholesale without checking the success flag; the screen is
                // only updated later, in onComplete.
                records.clear();
                records.addAll(response.getData());
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
                adapter.refresh();
                showTitle();
            }
        }, api.getAllDriversNew(authKey));
    }

    public void deleteDriver(DriverModel model, final int position) {
        // Deletes the given driver on the server by its id, which must parse as an integer, and
        // removes it locally only when the response reports success.
        if (!MyUtils.hasInternetConnection(DriversListActivity.this)) {
            Toast.makeText(DriversListActivity.this, Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        String authKey = MyPreferences.getStringValue(DriversListActivity.this, Const.AUTHKEY);
        Retrofit retrofit = APIClient.getRetroClient(BuildConfig.BASE_URL);
        FuelwareAPI api = retrofit.create(FuelwareAPI.class);
        CallService.CallAPI(new CallServiceInterface<ResponseClass>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ResponseClass response) {
                if (response.success) {
                    Toast.makeText(DriversListActivity.this, "Driver/Representative " + "deleted successfully.", Toast.LENGTH_SHORT).show();
                    // remove(Object) drops the first element equal to model, so the local list is
                    // matched by equality, not by position.
                    records.remove(model);
                    adapter.refresh();
                    showTitle();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The dialog is closed here because no onComplete follows an error.
                handlerNetworkError(e);
                progressDialog.dismiss();
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        }, api.deleteDriver(authKey, Integer.parseInt(model.getId())));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        MenuItem menuItemIndent = menu.findItem(R.id.raise_indent_menu);
        // The shared main menu also carries the indent item, which this screen hides.
        menuItemIndent.setVisible(false);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (menuItem != null) {
            SearchView searchView = (SearchView) menuItem.getActionView();
            searchView.setQueryHint("Enter Driver/Rep Name");
            searchView.setOnQueryTextListener(this);
            // Opens the search field already expanded instead of as an icon.
            searchView.setIconified(false);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            // search_src_text is the text field inside the support SearchView; it is recoloured
            // white for contrast with the toolbar.
            EditText search_hint =  searchView.findViewById(R.id.search_src_text);
            search_hint.setTextColor(Color.WHITE);
            search_hint.setHintTextColor(Color.WHITE);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.filter(newText);
        return true;
    }

    @Override
    protected void onDestroy() {
        // clear() disposes every held subscription; the dialog is dismissed so its window does not
        // outlive the activity.
        compositeDisposable.clear();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Swaps between the list and the empty message without touching the title, unlike showTitle,
     * which decides the same thing from the record count.
     */
    public void showNoRecordsFound(boolean showRecordsNotFoundMessage) {
        if (showRecordsNotFoundMessage) {
            recyclerView.setVisibility(View.GONE);
            tvNoRecordsFound.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvNoRecordsFound.setVisibility(View.GONE);
        }
    }

    /**
     * Example: 5 records give "Your Drivers/Rep (5)" with the list shown; 0 records give the plain
     * title and the "no records" text.
     */
    private void showTitle() {
        setTitle(screenTitle);
        if (records.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            tvNoRecordsFound.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvNoRecordsFound.setVisibility(View.GONE);
            setTitle(screenTitle + " (" + records.size() + ")");
        }
    }

    public void openEditDriverActivity(DriverModel driverModel, int position) {
        // indexOf matches by equality and gives -1 when the driver is not in records; that index
        // is what a later EDIT event overwrites.
        selectedPosition = records.indexOf(driverModel);
        Intent intent = new Intent(this, EditDriverActivity.class);
        intent.putExtra("driver", driverModel);
        startActivity(intent);
    }
}
