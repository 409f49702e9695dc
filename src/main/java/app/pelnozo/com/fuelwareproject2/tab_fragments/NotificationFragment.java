/*
 * Tab fragment that lists indents fetched for the current outlet and lets the user narrow them by
 * status from a popup menu. It subscribes to the RxBus reload stream when its view is created and
 * drops that subscription in onDestroyView. Each reload event or onLoad call reloads the data from
 * the server. fetchNotifications replaces records on a successful response, and onComplete
 * refreshes the adapter and toggles the empty-state text, keeping the server's order. Status
 * filtering is handed to NotificationAdapter.filter.
 */
package app.pelnozo.com.fuelwareproject2.tab_fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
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

import app.pelnozo.com.fuelwareproject2.R;
import app.pelnozo.com.fuelwareproject2.TabbedActivity;
import app.pelnozo.com.fuelwareproject2.adapters.NotificationAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment implements TabbedActivity.ActvityEventListener {
    /**
     * Shared with NotificationAdapter and redrawn after each fetch completes.
     */
    private ArrayList<IndentModel> records = new ArrayList<>();
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private boolean shouldRefreshOnResume = false;
    private TabbedActivity activity;
    private TextView tvNoRecordsFound;
    /**
     * The same object as the activity's compositeDisposable, taken in onCreate.
     */
    private CompositeDisposable disposable;
    private Disposable busSubscription;

    /**
     * Filter choices, each matched to one item of the filter popup.
     */
    public enum NotificationStatus {All, Filled, Expired, Deleted}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a TabbedActivity; the activity and its composite disposable are
        // captured here, before any fetch can run.
        this.activity = (TabbedActivity) getActivity();
        this.disposable =  ((TabbedActivity) getActivity()).compositeDisposable;
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already run, so the views that showTitle uses exist.
        showTitle();
        sendEvent();
    }

    private void sendEvent() {
        // Each reload event runs a full fetch; the subscription sits in the activity's composite
        // until onDestroyView.
        busSubscription = RxBus.getInstance().toReloadObservable().subscribe(o -> fetchNotifications());
        activity.compositeDisposable.add(busSubscription);
        // Posts index 0 on the shared position stream.
        RxBus.getInstance().publishPosition(0);
    }

    @Override
    public void onDestroyView() {
        // The view's subscription ends with the view; the next view subscribes again.
        activity.compositeDisposable.remove(busSubscription);
        super.onDestroyView();
    }

    /**
     * An empty list shows the no-records text in place of the list.
     */
    private void showTitle() {
        if (records.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            tvNoRecordsFound.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvNoRecordsFound.setVisibility(View.GONE);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        tvNoRecordsFound = view.findViewById(R.id.tvNoRecordsFound);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_notification);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new NotificationAdapter(getContext(), records);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        if (shouldRefreshOnResume) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks that the fragment has stopped; onResume reads the flag.
        shouldRefreshOnResume = true;
    }

    private void fetchNotifications() {
        // Offline, a toast is shown and the current rows stay.
        if (!MyUtils.hasInternetConnection(getContext())) {
            Toast.makeText(getContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }
        ((TabbedActivity) getActivity()).showProgress();
        String outletId = MyPreferences.getStringValue(getContext(), "outletid");
        String token = MyPreferences.getStringValue(getContext(), Const.AUTHKEY);
        // Here the outlet id is part of the base URL rather than a call argument. The trailing
        // slash keeps it as the last path segment, so relative endpoint paths resolve after it.
        FuelwareAPI api = APIClient.getRetroClient("https://backend.example/api/v1/outlet/credit-customer/" + outletId+"/").create(FuelwareAPI.class);
        CallService.CallAPI(new CallServiceInterface<ResponseClass<List<IndentModel>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Added to the same composite as activity.compositeDisposable, so disposing that
                // composite cancels the request.
                disposable.add(d);
            }

            @Override
            public void onNext(ResponseClass<List<IndentModel>> indentModelResponseClass) {
                // Only a successful response replaces the rows; otherwise the old ones stay, and
                // onComplete redraws them.
                if (indentModelResponseClass.success) {
                    records.clear();
                    records.addAll(indentModelResponseClass.getData());
                }

            }

            @Override
            public void onError(Throwable e) {
                ((TabbedActivity) getActivity()).hideProgress();
                ((TabbedActivity) getActivity()).handlerNetworkError(e);
            }

            // Redraws through recyclerView's adapter, the same NotificationAdapter held in
            // adapter, then updates the empty state.
            @Override
            public void onComplete() {
                ((TabbedActivity) getActivity()).hideProgress();
                ((NotificationAdapter) recyclerView.getAdapter()).refresh();
                showTitle();
            }
        }, api.getFilledindents(token));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // The popup anchors to the toolbar's filter action view, looked up through the
            // activity.
            View view = getActivity().findViewById(R.id.action_filter);
            PopupMenu popup = new PopupMenu(getContext(), view);
            //Inflating the Popup using xml file
            popup.inflate(R.menu.notification_popmenu);
            popup.show();
            // Each popup item applies one NotificationStatus; the click handler returns false
            // either way.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_all:
                            filterNotifications(NotificationStatus.All);
                            break;
                        case R.id.action_expired:
                            filterNotifications(NotificationStatus.Expired);
                            break;
                        case R.id.action_filled:
                            filterNotifications(NotificationStatus.Filled);
                            break;
                        case R.id.action_deleted:
                            filterNotifications(NotificationStatus.Deleted);
                            break;
                    }
                    return false;
                }
            });
            // The filter item is consumed here; other items go to super.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * records itself is not touched here.
     */
    public void filterNotifications(NotificationStatus status) {
        adapter.filter(status);
    }

    @Override
    public void onLoad(Context context) {
        // Skips the fetch when the fragment has no context.
        if (getContext() != null)
            fetchNotifications();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && isVisibleToUser) {
            Log.e("setUserVisibleHint", "NotificationFragment");
        }
    }
}
