/*
 * Keeps one growing list of statement rows and shows it through TransactionsAdapter.
 * fetchStatement is the only loader: page 1 replaces the list and later pages append. It is called
 * from the bus, onLoad, the filter screen and the scroll listener. The loading flag stops the
 * scroll listener from asking again while a request is out, and the activity field, cleared in
 * onDetach, tells callbacks whether the screen is still attached. The type choice and the search
 * text filter only what the adapter shows, while the filter screen's choices change what is
 * requested.
 */
package app.pelnozo.com.fuelwareproject2.tab_fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.R;
import app.pelnozo.com.fuelwareproject2.TabbedActivity;
import app.pelnozo.com.fuelwareproject2.TransactionFilterActivity;
import app.pelnozo.com.fuelwareproject2.adapters.TransactionsAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.model.Pagination;
import app.pelnozo.com.fuelwareproject2.model.Transaction;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account statement tab: the outlet's statement, a page at a time, loading the next page when the
 * list reaches its end. The menu picks All/Credit/Debit rows and opens the statement filter.
 */
public class TransactionsFragment extends Fragment implements TabbedActivity.ActvityEventListener, TabbedActivity.OnBackPressListener {
    /**
     * Marks the filter screen's result in onActivityResult.
     */
    private static final int REQUEST_FILTER = 1;
    /**
     * Rows asked for in each page request.
     */
    private static final int PER_PAGE = 20;

    public enum TransactionTypeEnum {All, Credit, Debit}

    /**
     * Public and kept across reloads; showType applies it again after each page arrives.
     */
    public TransactionTypeEnum typeEnum = TransactionTypeEnum.All;
    /**
     * The list handed to the adapter. It lives with the fragment, not the view, so rows survive
     * view recreation.
     */
    private ArrayList<Transaction> records = new ArrayList<>();
    private Pagination pagination = new Pagination();
    private RecyclerView recyclerView;
    private TransactionsAdapter adapter;
    private TextView tvNoRecordsFound;
    private TabbedActivity activity;
    private MenuItem searchItem;
    /**
     * True from the start of a request until either callback runs. A request stopped for lack of
     * network never sets it.
     */
    private boolean loading;
    // statement filter; replaced by the saved "filteroptions" when the filter screen closes
    private boolean credit = true, debit = true;
    /**
     * Null until the filter screen first returns, and sent as null until then.
     */
    private String dateFrom, dateTo, search;
    private Disposable busSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TabbedActivity, or this cast throws.
        activity = (TabbedActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transactions, container, false);
        tvNoRecordsFound = view.findViewById(R.id.tvNoRecordsFound);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TransactionsAdapter(records, getContext());
        adapter.setFrag(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Fires at the bottom of the list when no request is out and more pages remain;
                // e.g. with page 2 of 5 loaded, it asks for page 3.
                if (!loading && !rv.canScrollVertically(1) && pagination.currentPage < pagination.totalPages) {
                    fetchStatement(pagination.currentPage + 1);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows kept from an earlier view decide the empty message straight away.
        showNoRecordsFound(records.isEmpty());
        // Each event on this stream reloads the statement from its first page.
        busSubscription = RxBus.getInstance().toReloadObservable().subscribe(o -> fetchStatement(1));
        activity.compositeDisposable.add(busSubscription);
    }

    @Override
    public void onDestroyView() {
        // The view's subscription ends with the view; the next view subscribes again.
        activity.compositeDisposable.remove(busSubscription);
        // CompositeDisposable.remove, used above, also disposes the subscription; delete would
        // only drop it.
        super.onDestroyView();
    }

    /**
     * Pages are counted from 1; callers pass 1 to reload and currentPage + 1 to extend.
     */
    private void fetchStatement(long page) {
        // When offline it only shows a toast and leaves the list and the loading flag untouched.
        if (!MyUtils.hasInternetConnection(getContext())) {
            MLog.showToast(getContext(), Const.NO_INTERNET_MSG);
            return;
        }
        loading = true;
        activity.showProgress();
        // The outlet and auth token are read on every call, so a changed outlet takes effect on
        // the next fetch.
        String outletId = MyPreferences.getStringValue(getContext(), "outletid");
        String token = MyPreferences.getStringValue(getContext(), Const.AUTHKEY);
        APIClient.getApiService().getAccountStatementNew(token, outletId, dateFrom, dateTo, credit, debit, "desc", page, PER_PAGE, search)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Cleared before the detached check, so the flag never stays set once a
                        // reply arrives.
                        loading = false;
                        // Null after onDetach, in which case the reply is dropped.
                        if (activity == null) {
                            return;
                        }
                        activity.hideProgress();
                        try {
                            if (!response.isSuccessful()) {
                                // An error body without a "message" key throws JSONException,
                                // which the catch below only logs.
                                MLog.showToast(activity, new JSONObject(response.errorBody().string()).getString("message"));
                                return;
                            }
                            // The body is read as text and parsed by hand: data holds records and
                            // pagination.
                            JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                            Gson gson = new Gson();
                            List<Transaction> list = gson.fromJson(data.getJSONArray("records").toString(), new TypeToken<List<Transaction>>() {}.getType());
                            pagination = gson.fromJson(data.getJSONObject("pagination").toString(), Pagination.class);
                            // Page 1 replaces the rows, so a reload or a new filter never mixes
                            // with older pages.
                            if (page == 1) {
                                records.clear();
                            }
                            records.addAll(list);
                            showType();
                            // An open search keeps filtering the grown list.
                            if (activity.etTitle.getVisibility() == View.VISIBLE) {
                                filter(activity.etTitle.getText().toString().trim());
                            }
                        } catch (Exception e) {
                            // Any parse failure leaves the list as it was, with only a stack
                            // trace.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Cleared here too, so scrolling can try again after a network failure.
                        loading = false;
                        if (activity != null) {
                            activity.hideProgress();
                            activity.handlerNetworkError(t);
                        }
                    }
                });
    }

    /**
     * Shows the rows of the chosen type (all rows for All).
     */
    private void showType() {
        adapter.filter(typeEnum);
        // Counts what the adapter shows after filtering, not records, so an empty Credit view
        // still shows the message.
        showNoRecordsFound(adapter.getItemCount() == 0);
    }

    public void showNoRecordsFound(boolean show) {
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        tvNoRecordsFound.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoad(Context context) {
        // Skips the fetch once detached, when getContext() is null.
        if (getContext() != null)
            fetchStatement(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code, so closing the filter screen reloads from page 1 either way.
        if (requestCode == REQUEST_FILTER) {
            SharedPreferences pref = getContext().getSharedPreferences("filteroptions", Context.MODE_PRIVATE);
            // Any non-empty stored text means include. A missing key reads as "", so with nothing
            // saved both credit and debit become false.
            credit = !pref.getString("credit", "").isEmpty();
            debit = !pref.getString("debit", "").isEmpty();
            dateFrom = pref.getString("datefrom", null);
            dateTo = pref.getString("dateto", null);
            // The saved vehicle number is sent as the search term.
            search = pref.getString("vehiclenumber", null);
            fetchStatement(1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.transaction_menu, menu);
        // Kept so onBackPressed can show the icon again; it is null until the menu is created.
        searchItem = menu.findItem(R.id.action_search_transaction);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search_transaction) {
            // The activity's title field serves as the search input while the icon is hidden.
            item.setVisible(false);
            activity.setOnBackPressedListener(this);
            activity.etTitle.setVisibility(View.VISIBLE);
            activity.etTitle.setHint("Enter Veh/Mc No, Indent/Receipt No");
            activity.etTitle.requestFocus();
            activity.showSoftKeyboard(activity.etTitle);
        } else if (id == R.id.action_filter_transaction) {
            // The result comes back through onActivityResult with REQUEST_FILTER.
            startActivityForResult(new Intent(getContext(), TransactionFilterActivity.class), REQUEST_FILTER);
        } else if (id == R.id.action_type_all || id == R.id.action_type_credit || id == R.id.action_type_debit) {
            // E.g. action_type_debit gives Debit, while action_type_all, like any id not matched
            // first, gives All.
            typeEnum = id == R.id.action_type_credit ? TransactionTypeEnum.Credit
                    : id == R.id.action_type_debit ? TransactionTypeEnum.Debit : TransactionTypeEnum.All;
            showType();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // Ends search mode; the adapter keeps whatever filter the last search text applied.
        activity.etTitle.setVisibility(View.GONE);
        searchItem.setVisible(true);
        return false;
    }

    @Override
    public void filter(String text) {
        // The search text goes to the adapter's own Filter. This class keeps no copy, so
        // fetchStatement reads it again from etTitle.
        adapter.getFilter().filter(text);
    }

    @Override
    public void onDetach() {
        // Callbacks check this field to tell that the fragment has left its activity.
        activity = null;
        super.onDetach();
    }
}
