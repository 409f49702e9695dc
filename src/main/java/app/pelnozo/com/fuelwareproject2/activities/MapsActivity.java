/*
 * Shows the outlets on a Google map and lets the user connect to or disconnect from one. onCreate
 * reads the auth key and asks the map fragment for the map. onMapReady stores the map, wires the
 * info-window click and only then calls fetchOutlets, so markers are never added before map is
 * set. Each outlet becomes a marker tagged with its MapOutlet. Clicking a marker's info window
 * asks for confirmation, then connectDisconnectOutlet posts a ConnectOutletModel and fetches the
 * outlets again, so each marker offers the action the server now reports.
 */
package app.pelnozo.com.fuelwareproject2.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;

import app.pelnozo.com.fuelwareproject2.R;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.model.MapOutlet;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dmax.dialog.SpotsDialog;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the outlets as map markers; a marker's info window offers to connect to or disconnect
 * from that outlet.
 */
public class MapsActivity extends SuperActivity implements OnMapReadyCallback {
    private GoogleMap map;
    private AlertDialog progressDialog;
    /**
     * Read once in onCreate and reused by both requests.
     */
    private String authKey;

    /**
     * Body of POST outlet/credit-customer/connect; action is the outlet's "connect" or "disconnect".
     */
    public static class ConnectOutletModel {
        public int outlet_id;
        public String action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        setTitle("Outlets");
        setupBackNavigation(null);
        progressDialog = new SpotsDialog(this, R.style.Custom);
        authKey = MyPreferences.getStringValue(this, Const.AUTHKEY);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Every marker added in fetchOutlets carries its MapOutlet as its tag, so the cast gives
        // the outlet the window belongs to.
        map.setOnInfoWindowClickListener(marker -> confirmAction((MapOutlet) marker.getTag()));
        fetchOutlets();
    }

    private void fetchOutlets() {
        if (!MyUtils.hasInternetConnection(this)) {
            MLog.showToast(this, Const.NO_INTERNET_MSG);
            return;
        }
        progressDialog.show();
        APIClient.getApiService().googleMapAPi(authKey).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                // An HTTP error shows the server's message and leaves the existing markers as they
                // are.
                if (!response.isSuccessful()) {
                    showMessage(response);
                    return;
                }
                try {
                    // The "data" array is turned back into text, so Gson can map it to a list of
                    // MapOutlet.
                    String data = new JSONObject(response.body().string()).getJSONArray("data").toString();
                    List<MapOutlet> outlets = new Gson().fromJson(data, new TypeToken<List<MapOutlet>>() {}.getType());
                    // Old markers are removed first, so a refetch after connecting replaces them
                    // rather than duplicating them.
                    map.clear();
                    for (MapOutlet outlet : outlets) {
                        LatLng position = new LatLng(outlet.latitude, outlet.longitude);
                        map.addMarker(new MarkerOptions().position(position).title(outlet.name).snippet(outlet.address)).setTag(outlet);
                        // The camera moves at every marker, so it ends at zoom 10 on the last
                        // outlet. An empty list leaves the camera where it was.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 10));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                handlerNetworkError(t);
            }
        });
    }

    private void confirmAction(MapOutlet outlet) {
        new AlertDialog.Builder(this)
                .setTitle(outlet.name)
                .setMessage("Do you want to " + outlet.action + " this outlet?")
                .setPositiveButton("Yes", (dialog, which) -> connectDisconnectOutlet(outlet))
                .setNegativeButton("No", null)
                .show();
    }

    private void connectDisconnectOutlet(MapOutlet outlet) {
        if (!MyUtils.hasInternetConnection(this)) {
            MLog.showToast(this, Const.NO_INTERNET_MSG);
            return;
        }
        ConnectOutletModel model = new ConnectOutletModel();
        model.outlet_id = outlet.id;
        model.action = outlet.action;
        progressDialog.show();
        APIClient.getApiService().connectDisconnectOutlet(authKey, model).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                // The message is shown whether the status was success or error. The outlets are
                // refetched in both cases, so each marker's action follows the server.
                showMessage(response);
                fetchOutlets();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                handlerNetworkError(t);
            }
        });
    }

    /**
     * Shows the "message" of the body, or of the error body for an HTTP error.
     */
    private void showMessage(Response<ResponseBody> response) {
        try {
            // The body to read is chosen by status, because Retrofit puts the payload of an error
            // reply in errorBody.
            ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
            MLog.showToast(getApplicationContext(), new JSONObject(body.string()).getString("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a request that is still running from leaving the dialog attached
        // to a destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
