/*
 * Shows the customer's vehicles in a RecyclerView and keeps that list in step with the server and
 * with other screens. records is filled by fetchVehicles from getAllVehicles and shrunk by
 * deleteVehicle after a successful delete. The RxBus subscription inserts or swaps entries sent by
 * the add and edit screens. After each change, adapter.refresh and showTitle run, so the rows, the
 * count in the title and the empty-state text follow the list. Request and bus subscriptions all
 * go into compositeDisposable, which onDestroy clears.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.adapters.VehiclesListAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.modelclasses.Vehicle;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import dmax.dialog.SpotsDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the customer's vehicles. The adapter calls back deleteVehicle, openVechicleEditActivity and
 * showNoRecordsFound; add and edit screens report back on RxBus.
 */
public class VehiclesListActivity extends SuperActivity implements SearchView.OnQueryTextListener {

    /**
     * Handed to the adapter in onCreate and only changed in place (clear, add, set, remove), never
     * reassigned.
     */
    private ArrayList<Vehicle> records = new ArrayList<>();
    private RecyclerView recyclerView;
    private VehiclesListAdapter adapter;
    private AlertDialog progressDialog;
    private TextView tvNoRecordsFound;
    private String screenTitle = "Your Vehicles/Machines";
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * A Retrofit service of its own, rooted at BASE_URL plus "outlet/credit-customer/". It is
     * built when the activity object is created, before onCreate runs.
     */
    private FuelwareAPI api = APIClient.getRetroClient(BuildConfig.BASE_URL + "outlet/credit-customer/").create(FuelwareAPI.class);
    // the vehicle opened for editing, replaced when the edit comes back
    private Vehicle selectedVehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicles_list);
        setupBackNavigation((Toolbar) findViewById(R.id.toolbar));
        progressDialog = new SpotsDialog(this, R.style.Custom);
        recyclerView = findViewById(R.id.recycler_view);
        tvNoRecordsFound = findViewById(R.id.tvNoRecordsFound);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VehiclesListAdapter(records, this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.fab).setOnClickListener(v -> startActivity(new Intent(this, AddVehicleActivity.class)));
        // Called before the fetch, so while loading the empty list shows the plain title and the
        // no-records text.
        showTitle();
        // Subscribed in onCreate and kept until onDestroy, so results from the add and edit
        // screens arrive while those screens are on top.
        setObserver();
        fetchVehicles();
    }

    private void setObserver() {
        compositeDisposable.add(RxBus.getInstance().toObservable().subscribe(map -> {
            // An "ADD" vehicle goes to the top. An "EDIT" vehicle replaces selectedVehicle at the
            // index found by contains and indexOf, which use Vehicle's equals. If there is no
            // match, or the map has neither key, the event only refreshes the view.
            if (map.get("ADD") instanceof Vehicle) {
                records.add(0, (Vehicle) map.get("ADD"));
            } else if (map.get("EDIT") instanceof Vehicle && records.contains(selectedVehicle)) {
                records.set(records.indexOf(selectedVehicle), (Vehicle) map.get("EDIT"));
            }
            adapter.refresh();
            showTitle();
        }));
    }

    private void fetchVehicles() {
        if (!MyUtils.hasInternetConnection(this)) {
            MLog.showToast(this, Const.NO_INTERNET_MSG);
            return;
        }
        progressDialog.show();
        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<Vehicle>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ResponseClass<List<Vehicle>> response) {
                // The list is replaced in onNext, but the adapter is refreshed only in onComplete,
                // so the view changes once, after the stream ends.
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
        }, api.getAllVehicles(MyPreferences.getStringValue(this, Const.AUTHKEY)));
    }

    /**
     * Removes by object through equals, and only after the server reports success. The given
     * position is not used for the removal.
     */
    public void deleteVehicle(Vehicle vehicle, int position) {
        if (!MyUtils.hasInternetConnection(this)) {
            MLog.showToast(this, Const.NO_INTERNET_MSG);
            return;
        }
        progressDialog.show();
        CallService.CallAPI(new CallServiceInterface<ResponseClass>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(ResponseClass response) {
                // A reply with success false shows nothing and keeps the row. The dialog still
                // closes in onComplete.
                if (response.success) {
                    MLog.showToast(VehiclesListActivity.this, "Vehicle/Machine " + vehicle.getVehiclenumber() + " deleted successfully.");
                    records.remove(vehicle);
                    adapter.refresh();
                    showTitle();
                }
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        }, api.deleteVehicle(MyPreferences.getStringValue(this, Const.AUTHKEY), vehicle.getId()));
    }

    /**
     * Remembers the vehicle, so the EDIT event can find its slot. The id travels as a String
     * extra; the other fields are passed as the getters return them.
     */
    public void openVechicleEditActivity(int position, Vehicle vehicle) {
        selectedVehicle = vehicle;
        Intent intent = new Intent(this, EditVehicleActivity.class);
        intent.putExtra("vId", String.valueOf(vehicle.getId()));
        intent.putExtra("vBrand", vehicle.getBrand());
        intent.putExtra("vNumber", vehicle.getVehiclenumber());
        intent.putExtra("vModel", vehicle.getVehiclemodel());
        intent.putExtra("vTankCapacity", vehicle.getTankcapacity());
        intent.putExtra("vMileage", vehicle.getMileage());
        intent.putExtra("vType", vehicle.getVehicletype());
        startActivity(intent);
    }

    /**
     * Called by the adapter as well as by showTitle. It swaps the list and the empty-state text,
     * never showing both.
     */
    public void showNoRecordsFound(boolean show) {
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        tvNoRecordsFound.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showTitle() {
        // For example, three records give "Your Vehicles/Machines (3)", while none gives the bare
        // title.
        setTitle(records.isEmpty() ? screenTitle : screenTitle + " (" + records.size() + ")");
        showNoRecordsFound(records.isEmpty());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The shared main menu is reused, with its raise-indent item hidden on this screen.
        menu.findItem(R.id.raise_indent_menu).setVisible(false);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint("Enter Vehicle/Machine No. or Type");
        searchView.setOnQueryTextListener(this);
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
        // Returning true marks submit as handled. Filtering already happens on every keystroke in
        // onQueryTextChange.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change of text runs the adapter's filter, including an empty string after clearing.
        adapter.getFilter().filter(newText);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Disposes pending requests and the RxBus subscription, so no event touches this activity
        // after it is gone.
        compositeDisposable.clear();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
