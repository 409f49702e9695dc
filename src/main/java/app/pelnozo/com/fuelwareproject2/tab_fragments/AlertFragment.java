/*
 * Tab fragment that lists alerts from the server, keeps that list in step with ADD and EDIT events
 * from the shared RxBus, and offers search through the host activity's title field. The position
 * and event subscriptions are made in onCreate and dropped in onDestroy. The reload subscription
 * is made per view and dropped in onDestroyView. A reload event or onLoad runs
 * fetchAlertsFromServer. That method replaces the list on success and, on completion, sorts it by
 * remaining days, refreshes the adapter and toggles the empty-state text. Every subscription and
 * request is added to the host activity's composite disposable.
 */
package app.pelnozo.com.fuelwareproject2.tab_fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.AddAlertActivity;
import app.pelnozo.com.fuelwareproject2.R;
import app.pelnozo.com.fuelwareproject2.TabbedActivity;
import app.pelnozo.com.fuelwareproject2.adapters.AlertListAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.model.AlertModel;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AlertFragment extends Fragment implements TabbedActivity.ActvityEventListener, TabbedActivity.OnBackPressListener {
    /**
     * Shared with AlertListAdapter; changes here are followed by adapter.refresh() so the rows
     * match.
     */
    private ArrayList<AlertModel> recrods = new ArrayList<>();
    private RecyclerView recyclerView;
    private AlertListAdapter adapter;
    private FloatingActionButton floatButton;
    /**
     * Set once the fragment stops; onResume reads it.
     */
    private boolean shouldRefreshOnResume = false;
    ViewPager viewPager;
    View view;
    private TextView tvNoRecordsFound;
    private int selectedPosition;
    /**
     * Host activity, cast in onCreate and cleared in onDetach. It supplies the composite
     * disposable, the progress display and the title field used for search.
     */
    TabbedActivity activity;
    private MenuItem searchItem;
    private Disposable positionDisposable, eventDisposable, reloadDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TabbedActivity, or the cast throws ClassCastException. The cast must
        // come before setObserver, which adds to the activity's composite disposable.
        activity = (TabbedActivity) getActivity();
        setObserver();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the list and empty-state views already exist.
        showTitle();
        sendEvent();
        // For a blacklisted account the add button is greyed and disabled, so AddAlertActivity
        // can't be opened from this tab.
        if (MyPreferences.getBoolValue(activity, Const.USER_ACCOUNT_BLACKLIST)) {
            floatButton.setEnabled(false);
            floatButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.grey_500)));
        }
    }

    private void sendEvent() {
        // Each event on this stream reloads the whole list from the server.
        // Made per view, so onDestroyView releases it.
        reloadDisposable = RxBus.getInstance().toReloadObservable().subscribe(o -> fetchAlertsFromServer());
        activity.compositeDisposable.add(reloadDisposable);
        // Posts index 0 on the shared position stream that setObserver listens to.
        RxBus.getInstance().publishPosition(0);
    }

    private void setObserver() {
        // Keeps the last posted row index. Both subscriptions are released in onDestroy.
        positionDisposable = RxBus.getInstance().toPositionObservable().subscribe(o -> selectedPosition = (int) o);
        activity.compositeDisposable.add(positionDisposable);
        eventDisposable = RxBus.getInstance().toObservable().subscribe(new Consumer<Map<Object, Object>>() {
            @Override
            public void accept(Map<Object, Object> map) throws Exception {

                // ADD puts the new alert at the top without sorting; the remaining-days order
                // comes back on the next fetch.
                if (map.containsKey("ADD")) {
                    Object value = map.get("ADD");
                    if (value instanceof AlertModel) {
                        recrods.add(0, (AlertModel) value);
                        adapter.refresh();
                    }
                } else if (map.containsKey("EDIT")) {
                    Object value = map.get("EDIT");
                    if (value instanceof AlertModel) {
                        // The edited alert replaces the row with the same id.
                        for (int i = 0; i < recrods.size(); i++) {
                            if (recrods.get(i).getId().equals(((AlertModel) value).getId())) {
                                recrods.set(i, (AlertModel) value);
                            }
                        }
                        adapter.refresh();
                    }
                }


                // Any event, whether or not it changed the list, recomputes the empty-state view.
                showTitle();

            }
        });
        activity.compositeDisposable.add(eventDisposable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_alert_list, container, false);
        tvNoRecordsFound = view.findViewById(R.id.tvNoRecordsFound);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new AlertListAdapter(recrods, getContext());
        adapter.setFrag(this);
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        recyclerView.setAdapter(adapter);
        // floatButton is assigned just below; the listener only fires while scrolling, after this
        // method has returned.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // Hide the button while the list is dragged, show it again when idle
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    floatButton.hide();
                } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    floatButton.show();
                }
            }
        });
        floatButton = view.findViewById(R.id.fab);
        floatButton.setOnClickListener(v -> startActivity(new Intent(getContext(), AddAlertActivity.class)));
        return view;
    }

    /**
     * Lets callers force the empty or filled state directly; showTitle makes the same choice from
     * the list size.
     */
    public void showNoRecordsFound(boolean show) {
        if (show) {
            recyclerView.setVisibility(View.GONE);
            tvNoRecordsFound.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvNoRecordsFound.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the no-records text when the list is empty and the list otherwise; no title is set.
     */
    public void showTitle() {
        if (recrods.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            tvNoRecordsFound.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvNoRecordsFound.setVisibility(View.GONE);
        }



    }

    @Override
    public void onResume() {
        // Registered on every resume, so the fragment that resumed most recently receives back
        // presses.
        activity.setOnBackPressedListener(this);
        setHasOptionsMenu(true);
        super.onResume();
        if (shouldRefreshOnResume) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        shouldRefreshOnResume = true;
    }

    private void fetchAlertsFromServer() {
        // Offline, nothing is requested and the current rows stay.
        if (!MyUtils.hasInternetConnection(getActivity())) {
            Toast.makeText(getContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }
        ((TabbedActivity) getActivity()).showProgress();
        // The outlet id and auth token come from preferences and are passed to getallalertsNew.
        String outletId = MyPreferences.getStringValue(getContext(), "outletid");
        String token = MyPreferences.getStringValue(getContext(), Const.AUTHKEY);
        FuelwareAPI api = APIClient.getRetroClient("https://backend.example/api/v1/").create(FuelwareAPI.class);
        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<AlertModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Adds the request to the activity's composite disposable, so disposing that
                // composite cancels it.
                activity.compositeDisposable.add(d);
            }

            @Override
            public void onNext(ResponseClass<List<AlertModel>> alertsResponse) {
                // On success the list is replaced in full. An unsuccessful response leaves the old
                // rows, which onComplete still sorts and redraws.
                if (alertsResponse.success) {
                    recrods.clear();
                    recrods.addAll(alertsResponse.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                ((TabbedActivity) getActivity()).hideProgress();
                ((TabbedActivity) getActivity()).handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
                ((TabbedActivity) getActivity()).hideProgress();
                // Collections.sort is stable, so alerts with equal remaining days keep the
                // server's order.
                Collections.sort(recrods, new CustomComparator());
                adapter.refresh();
                showTitle();
            }
        }, api.getallalertsNew(token, outletId));

    }

    /**
     * Orders alerts by getRemaining_days() read as a number, so 3 comes before 12.
     */
    public static class CustomComparator implements Comparator<AlertModel> {
        @Override
        public int compare(AlertModel o1, AlertModel o2) {
            // Ascending, so the fewest remaining days come first; how non-numeric text compares
            // depends on MyUtils.parseInteger.
            return MyUtils.parseInteger(o1.getRemaining_days()).compareTo(MyUtils.parseInteger(o2.getRemaining_days()));
        }
    }

    @Override
    public void onLoad(Context context) {
        // Skips the fetch when the fragment has no context, since the fetch needs one for
        // preferences and toasts.
        if (getContext() != null)
            fetchAlertsFromServer();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && isVisibleToUser) {
            Log.e("setUserVisibleHint", "AlertFragment");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.alert_menu, menu);
        // Kept so that onBackPressed can show the search icon again.
        searchItem = menu.findItem(R.id.action_search_alert);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search_alert) {
            // Swaps the search icon for the activity's title field, focuses that field and opens
            // the keyboard. The back listener is registered so that back closes the search. The
            // event still falls through to super.
            item.setVisible(false);
            activity.setOnBackPressedListener(this);
            activity.etTitle.setVisibility(View.VISIBLE);
            activity.etTitle.setHint("Enter Vehicle/Machine No.");
            activity.etTitle.requestFocus();
            activity.showSoftKeyboard(activity.etTitle);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // Closes the search by hiding the field and restoring the icon hidden in
        // onOptionsItemSelected.
        activity.etTitle.setVisibility(View.GONE);
        searchItem.setVisible(true);
        return false;
    }

    @Override
    public void onDestroyView() {
        // CompositeDisposable.remove also disposes the subscription, so reload events stop
        // reaching a destroyed view.
        activity.compositeDisposable.remove(reloadDisposable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Removing them disposes them; they span several views because they were made in onCreate.
        activity.compositeDisposable.remove(positionDisposable);
        activity.compositeDisposable.remove(eventDisposable);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Drops the activity reference once detached.
        activity = null;
        super.onDetach();
    }

    @Override
    public void filter(String text) {
        adapter.filter(text);
    }
}
