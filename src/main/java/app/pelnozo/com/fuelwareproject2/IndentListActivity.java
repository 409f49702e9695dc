/*
 * Shows the outlet's pending indents in a searchable RecyclerView, loads them from the backend,
 * and keeps the list in step with add, edit and delete actions. The records list is handed to
 * IndentListAdapter and changed in place. Each change is followed by adapter.refresh() and
 * showTitle(), which puts the count in the title and swaps the list for the empty message. The
 * disposables for the RxBus subscription and for each API call share one CompositeDisposable,
 * which is cleared in onDestroy. An EDIT event relies on openEditIndentActivity having recorded
 * selectedPosition first.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.adapters.IndentListAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import dmax.dialog.SpotsDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndentListActivity extends SuperActivity implements
        SearchView.OnQueryTextListener {

    /**
     * The list passed to the adapter in onCreate; fetch, add, edit and delete all change this one
     * instance in place and never reassign it.
     */
    private List<IndentModel> records = new ArrayList<>();
    private RecyclerView recyclerView;
    private IndentListAdapter adapter;
    private AlertDialog progressDialog;
    private TextView tvNoRecordsFound;
    /**
     * Base title; showTitle appends the record count in brackets when the list is not empty.
     */
    final String screenTitle = "Pending Indents";
    /**
     * Holds the RxBus subscription and the disposable of every API call, so onDestroy can stop
     * them all at once.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    // position of the indent opened for editing, replaced when the edit comes back
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indentlist);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setupBackNavigation(mToolbar);
        progressDialog = new SpotsDialog(this, R.style.Custom);
        // The list is not refetched on return from the add screen, since onResume only calls
        // super; it grows through the ADD event or a manual refresh.
        FloatingActionButton fap = (FloatingActionButton) findViewById(R.id.fab);
        fap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndentListActivity.this, AddIndentActivity.class);
                startActivity(intent);
            }
        });
        setTitle(screenTitle);
        tvNoRecordsFound = findViewById(R.id.tvNoRecordsFound);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_pending_indent);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new IndentListAdapter(records, this);
        recyclerView.setAdapter(adapter);

        // The list starts visible with the message hidden; showTitle sets the real state once data
        // arrives. When offline, fetchIndentList returns early and this state stays.
        recyclerView.setVisibility(View.VISIBLE);
        tvNoRecordsFound.setVisibility(View.GONE);
        fetchIndentList();
        setObserver();
    }

    /**
     * Each event map is checked for ADD before EDIT, so a map holding both keys is handled only as
     * an add. A value that is not an IndentModel is ignored, but showTitle still runs.
     */
    private void setObserver() {
        compositeDisposable.add(RxBus.getInstance()
                .toObservable()
                .subscribe(new Consumer<Map<Object, Object>>() {
                    @Override
                    public void accept(Map<Object, Object> map) throws Exception {
                        if (map.containsKey("ADD")) {
                            Object object = map.get("ADD");
                            if (object instanceof IndentModel) {
                                // Inserted at index 0 so the new indent shows at the top. With 3
                                // records this gives 4, and the title becomes "Pending Indents
                                // (4)".
                                records.add(0, (IndentModel) object);
                                adapter.refresh();
                            }
                        } else if (map.containsKey("EDIT")) {
                            Object object = map.get("EDIT");
                            if (object instanceof IndentModel) {
                                // Replaces the row recorded by openEditIndentActivity; the list
                                // must not have shifted since then, or a different row is
                                // overwritten.
                                records.set(selectedPosition, (IndentModel) object);
                                adapter.refresh();
                            }
                        }
                        showTitle();
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Offline, it only shows a toast. Otherwise it reads the outlet id and token from the
     * "userdetails" preferences, defaulting to empty strings, and builds a client whose base URL
     * carries the outlet id.
     */
    private void fetchIndentList() {
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.show();
        SharedPreferences prefs = getSharedPreferences("userdetails", MODE_PRIVATE);
        String id = prefs.getString("outletid", "");
        String token = prefs.getString(Const.AUTHKEY, "");

        FuelwareAPI apiService = APIClient.getRetroClient("https://backend.example/api/v1/outlet/credit-customer/" + id + "/").create(FuelwareAPI.class);
        CallService.CallAPI2(apiService.getPendingindentsList(token), new CallServiceInterface<ResponseClass<List<IndentModel>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(ResponseClass<List<IndentModel>> response) {
                // The whole list is replaced by the server's data; the screen is updated only in
                // onComplete.
                records.clear();
                records.addAll(response.getData());
            }

            @Override
            public void onError(Throwable e) {
                // On failure, the records already loaded stay on screen unchanged.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), Const.ERROR_MSG, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
                adapter.refresh();
                showTitle();
            }
        });
    }

    /**
     * Reads the id and token through MyPreferences rather than the preferences file directly. The
     * indent id must be numeric text, because Integer.parseInt throws NumberFormatException before
     * any request is made.
     */
    public void deleteIndent(IndentModel indentModel, int position) {
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.show();
        String id = MyPreferences.getStringValue(this, "outletid");
        String token = MyPreferences.getStringValue(this, Const.AUTHKEY);
        FuelwareAPI apiService = APIClient.getRetroClient("https://backend.example/api/v1/outlet/credit-customer/" + id + "/").create(FuelwareAPI.class);

        CallService.CallAPI(new CallServiceInterface<ResponseClass>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                compositeDisposable.add(disposable);
            }

            @Override
            public void onNext(ResponseClass response) {
                // The row is removed only when the server reports success; it is found by its
                // object, since a filtered position does not index the full list.
                if (response.success) {
                    MLog.showToast(getApplicationContext(), "Indent deleted successfully.");
                    records.remove(indentModel);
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
                // Runs whether or not the server reported success; on an unsuccessful reply, the
                // dialog closing is the only change.
                progressDialog.dismiss();
            }
        }, apiService.deleteIndentNew(token, Integer.parseInt(indentModel.getId())));
    }

    /**
     * Sets the same visibility pair as showTitle without touching the title.
     */
    public void showNoRecordsFound(boolean noRecordFound) {
        if (noRecordFound) {
            recyclerView.setVisibility(View.GONE);
            tvNoRecordsFound.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvNoRecordsFound.setVisibility(View.GONE);
        }
    }

    /**
     * Example: 0 records shows the plain title "Pending Indents" and the empty message; 5 records
     * shows the list and "Pending Indents (5)".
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem raiseIndentItem = menu.findItem(R.id.raise_indent_menu);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        // The shared main menu is adjusted for this screen: refresh is shown and raise-indent is
        // hidden.
        refreshItem.setVisible(true);
        raiseIndentItem.setVisible(false);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (null != searchItem) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setQueryHint("Enter Veh/Mc No, Indent No");
            searchView.setOnQueryTextListener(this);
            // setIconified(false) opens the search field at once instead of showing only its icon.
            searchView.setIconified(false);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_refresh) {
            // Refetches from the server, which replaces records wholesale in onNext.
            fetchIndentList();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Disposing pending calls and the RxBus subscription keeps their callbacks from touching
        // views after destruction. Dismissing the dialog keeps its window from outliving the
        // activity.
        compositeDisposable.clear();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so SearchView skips its default action;
        // filtering already happens as the text changes.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke; the empty text is passed on as it is.
        adapter.getFilter().filter(newText);
        return true;
    }

    /**
     * The row index is looked up by equality in records rather than taken from the caller's
     * position, in the same way deleteIndent finds its row.
     */
    public void openEditIndentActivity(IndentModel indentModel, int position) {
        // Kept for the EDIT event, which replaces the row at this position of the full list.
        selectedPosition = records.indexOf(indentModel);
        Intent intent = new Intent(IndentListActivity.this, EditIndentActivity.class);
        startActivity(intent.putExtra("indentModel", indentModel).putExtra("indent_id", indentModel.getId()));
    }
}
