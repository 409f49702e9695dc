/*
 * Runs the dashboard screen. Each time it resumes it checks for a newer app version and loads the
 * user's profile, which fills the outlet spinner, the blacklist banner and several stored
 * preferences. Choosing an outlet stores its id and asks the server for that outlet's status; a
 * successful reply then loads the outlet's balance and products and either enables or disables the
 * feature icons. outletList backs the spinner adapter, productList backs the fuel price popup, and
 * authkey, read once in onCreate, is sent with every request. progressDialog is shared by the
 * user, outlet-status and balance requests.
 */
package app.pelnozo.com.fuelwareproject2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.MapsActivity;
import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.adapters.HintSpinnerAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.modelclasses.OutletModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.ProductType;
import app.pelnozo.com.fuelwareproject2.modelclasses.VersionCheckModel;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.permission.AndPermission;

import dmax.dialog.SpotsDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends SuperActivity {
    private TextView main_greetings, mainbalance_hint, mainbalance, tvFuelPrice, tvMessage;
    TextView nav_indent, nav_profile, navigation_username, navigation_mail, nav_logout, nav_addDriver, nav_setting_text, nav_usermail, navKnowledgeCenter, tvNotificationCount, nav_username;
    ImageView imgFuelIndent,imgLubeIndent, imgAccounts, imgNotification, imgFuelAlerts;
    LinearLayout ll_indent, nav_addVehicle, ll_profile, nav_vehicleslist;
    private TextView blackListText;
    private LinearLayout linlayBlackList;
    /**
     * authkey is read from preferences only in initialize, so a key changed later is not picked up
     * until the activity is recreated.
     */
    String fullname, authkey, u_firstname = "", u_lastname = "", u_email, u_mobile;
    /**
     * One dialog instance is shared by several requests, so one callback's dismiss can hide it
     * while another request that showed it is still running.
     */
    AlertDialog progressDialog;
    ActionBarDrawerToggle toggle;
    private Toolbar toolbar;
    public DrawerLayout drawer;
    /**
     * Wraps outletList itself. That list is therefore cleared and refilled in place, never
     * replaced, and notifyDataSetChanged is what makes the spinner show new contents.
     */
    private ArrayAdapter<OutletModel> adapter;
    /**
     * Spinner position p maps to index p - 1 here, because the selection code treats position 0 as
     * not being an outlet.
     */
    private List<OutletModel> outletList = new ArrayList<>();
    /**
     * Filled by fetchProducts and read whenever the fuel price popup is built.
     */
    private List<ProductType> productList = new ArrayList<>();
    private Gson gson;
    Spinner spnSelectOutlet;
    private TextView tvVersion;
    private RelativeLayout rellayContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views must be found before initialize uses them, and the adapter must
        // exist before listeners and network callbacks touch it.
        setContentView(R.layout.activity_main);
        gson = new Gson();
        findViewByIds();
        initialize();
        setSpinnerAdapter();
        setEventListeners();
        // The four feature icons have no click listeners until an outlet status reply calls
        // enableClicks or disableClicks, so they start grey and do nothing.
        disableOptionsIcons();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so the profile and outlet list are reloaded and the
        // update popup can appear again each time the screen returns.
        checkForNewVersion();
        fetchUserDetails();
    }

    private void findViewByIds() {
        toolbar = findViewById(R.id.toolbar);
        navigation_username = findViewById(R.id.nav_username);
        navigation_mail = findViewById(R.id.nav_usermail);
        main_greetings = findViewById(R.id.mainpage_greetings);
        mainbalance_hint = findViewById(R.id.mainpage_balancehint);
        mainbalance = findViewById(R.id.mainpage_balance);
        ll_indent = findViewById(R.id.nav_indent_click);
        ll_profile = findViewById(R.id.nav_profile_click);
        nav_indent = findViewById(R.id.nav_indent_text);
        nav_profile = findViewById(R.id.nav_profile_text);
        nav_addVehicle = findViewById(R.id.nav_addvehicle_click);
        nav_vehicleslist = findViewById(R.id.nav_vehicleslist_click);
        nav_logout = findViewById(R.id.nav_logout_text);
        blackListText = findViewById(R.id.blackoutletnames);
        linlayBlackList = findViewById(R.id.linlayBlackList);
        nav_addDriver = findViewById(R.id.nav_addDriver_text);
        nav_setting_text = findViewById(R.id.nav_setting_text);
        navKnowledgeCenter = findViewById(R.id.navKnowledgeCenter);
        imgFuelIndent = findViewById(R.id.imgFuelIndent);
        imgFuelAlerts = findViewById(R.id.imgFuelAlerts);
        imgNotification = findViewById(R.id.imgNotification);
        imgAccounts = findViewById(R.id.imgAccounts);
        imgLubeIndent = findViewById(R.id.imgLubeIndent);
        tvVersion = findViewById(R.id.tvVersion);
        spnSelectOutlet = findViewById(R.id.spnSelectOutlet);
        rellayContainer = findViewById(R.id.rellayContainer);
        tvNotificationCount = findViewById(R.id.tvNotificationCount);
        drawer = findViewById(R.id.drawer_layout);
        tvFuelPrice = findViewById(R.id.tvFuelPrice);
        tvMessage = findViewById(R.id.tvMessage);
    }

    private void initialize() {
        displayVersionInfo();
        // An empty or missing key is still sent as is; nothing here checks it.
        authkey = MyPreferences.getStringValue(MainActivity.this, Const.AUTHKEY);
        progressDialog = new SpotsDialog(this, R.style.Custom);
        // Both stay hidden until data arrives: the banner is set by fetchUserDetails and the
        // container is shown by a successful outlet status reply.
        linlayBlackList.setVisibility(View.GONE);
        rellayContainer.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        setTitle("Dashboard");
        // set-up for navigation drawer
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Called again in onPostCreate, after any saved drawer state has been restored.
        toggle.syncState();
    }

    private void displayVersionInfo() {
        PackageInfo pInfo = null;
        try {
            // With versionName 1.4 and versionCode 12 the label reads "Version   v1.4-12".
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String appVersion = pInfo.versionName;
            String appCode = String.valueOf(pInfo.versionCode);
            tvVersion.setText("Version   v" + appVersion + "-" + appCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void setSpinnerAdapter() {
        // Uses two renderings: getView draws the collapsed selection in red with a dropdown arrow,
        // and getDropDownView colours each open row by subscription type.
        adapter = new ArrayAdapter<OutletModel>(this, R.layout.custom_spinner_item, outletList) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(16);
                // The label is taken from outletList at the same position, so it includes any (E)
                // or (M) suffix added when outlets were loaded.
                tv.setText(outletList.get(position).getName());
                tv.setTextColor(getResources().getColor(R.color.red_light_color));
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_red, 0);

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                OutletModel outlet = outletList.get(position);
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // Clears any drawable left on a recycled row before this row's icon is chosen.
                tv.setCompoundDrawables(null, null, null, null);

                tv.setText(outlet.getName());
                tv.setGravity(Gravity.LEFT);
                // Left padding is 15 raw pixels, while the other three sides are converted from
                // 10dp.
                view.setPadding(15, MyUtils.dpToPx(10), MyUtils.dpToPx(10), MyUtils.dpToPx(10));
                // subscription_type must be non-null for this call. "free" in any case gives a
                // grey label with no icon; any other value gives an orange label with a crown.
                if (outlet.subscription_type.equalsIgnoreCase("free")) {
                    tv.setTextColor(getResources().getColor(R.color.grey_500));
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

                } else {
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_crown, 0);
                    tv.setTextColor(getResources().getColor(R.color.orange_dark));
                }

                return view;
            }

            // Tints every non-null compound drawable of the view with the given colour resource,
            // using SRC_IN so only the drawable's shape takes the colour.
            private void setTextViewDrawableColor(TextView textView, int color) {
                for (Drawable drawable : textView.getCompoundDrawables()) {

                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(MainActivity.this, color), PorterDuff.Mode.SRC_IN));
                    }
                }
            }
        };
        // The outlet adapter is wrapped with a separate hint layout, and the wrapper is what the
        // spinner actually holds.
        HintSpinnerAdapter hintSpinnerAdapter = new HintSpinnerAdapter(adapter, R.layout.select_outlet_spinneritems, this);
        spnSelectOutlet.setAdapter(hintSpinnerAdapter);
    }

    private void setEventListeners() {
        // The popup is rebuilt from productList on each tap, so it always shows the latest
        // products; each line is the product name, a dash and its price formatted by
        // MyUtils.formatCurrency.
        tvFuelPrice.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(this, tvFuelPrice);
            for (ProductType product : productList) {
                popup.getMenu().add(product.getProduct() + "  -  " + MyUtils.formatCurrency(product.getPrice()));
            }

            popup.show();
        });
        // Hands the page to whatever app handles ACTION_VIEW for that URI.
        navKnowledgeCenter.setOnClickListener(v -> {
            String url = "http://app.dashboard.example/knowledge-center?user=credit-customer";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });


        // Clears only the "userdetails" preference file, then opens the login screen and finishes
        // this activity.
        nav_logout.setOnClickListener(v -> {
            SharedPreferences mypreference = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            if (mypreference != null) {
                mypreference.edit().clear().apply();
                mypreference.edit().apply();
            }
            Intent in = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(in);
            finish();
            // Runs after finish(); the drawer is closed on an activity that is already finishing.
            drawer.closeDrawer(GravityCompat.START);
        });

        // Position 0 is ignored. For position 2, for example, the id of outletList[1] is stored as
        // the string "outletid", and getOutletData then loads that outlet's status.
        spnSelectOutlet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    if (outletList.size() >= (position - 1)) {
                        int outletId = outletList.get(position - 1).getId();
                        MyPreferences.setStringValue(MainActivity.this, "outletid", "" + outletId);
                        // getOutletData reads the spinner's current selection again instead of
                        // using the id computed above.
                        getOutletData();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                MLog.showToast(getApplicationContext(), "Please select any one Outlet!");
            }
        });

        // Always shows the full-version message, whatever the outlet status, because enableClicks
        // and disableClicks never replace this listener.
        imgLubeIndent.setOnClickListener(v -> Toast.makeText(this, Const.FULL_VERSION_MSG, Toast.LENGTH_LONG).show());
        // Each drawer entry opens its own screen and then closes the drawer, so it is already shut
        // when the user comes back.
        ll_indent.setOnClickListener(view -> {
            Intent in = new Intent(MainActivity.this, IndentListActivity.class);
            startActivity(in);
            drawer.closeDrawer(GravityCompat.START);
        });
        ll_profile.setOnClickListener(view -> {
            Intent inten = new Intent(MainActivity.this, ProfileActivity.class);
            startActivity(inten);
            drawer.closeDrawer(GravityCompat.START);
        });
        nav_addVehicle.setOnClickListener(view -> {
            Intent nav_addveh = new Intent(MainActivity.this, AddVehicleActivity.class);
            startActivity(nav_addveh);
            drawer.closeDrawer(GravityCompat.START);
        });
        nav_vehicleslist.setOnClickListener(view -> {
            Intent nav_vehiclelist = new Intent(MainActivity.this, VehiclesListActivity.class);
            startActivity(nav_vehiclelist);
            drawer.closeDrawer(GravityCompat.START);
        });
        nav_addDriver.setOnClickListener(v -> {
            Intent nav_driverslist = new Intent(MainActivity.this, DriversListActivity.class);
            startActivity(nav_driverslist);
            drawer.closeDrawer(GravityCompat.START);
        });

        nav_setting_text.setOnClickListener(v -> {
            Intent sett = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(sett);
            drawer.closeDrawer(GravityCompat.START);
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only a second press, with the drawer shut, reaches the
        // default handling.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the drawer toggle redraw its icon for the new configuration.
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Dismissing first keeps a dialog that is still showing from outliving its window when the
        // activity is destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void fetchUserDetails() {
        // Offline, the request is skipped with a toast and the dialog is never shown.
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }
        // Both callbacks dismiss the dialog, whatever the outcome.
        progressDialog.show();
        Call<ResponseBody> call = APIClient.getApiService().getUserDetails(authkey);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    try {
                        // Any missing key or parse error from here on jumps to the catch below,
                        // skipping every later step, including the greeting and all preference
                        // writes.
                        JSONObject mainResponse = new JSONObject(response.body().string());
                        String result = mainResponse.getString("success");
                        JSONObject jsonData = mainResponse.getJSONObject("data");
                        String notificationToken = jsonData.getString("notification_token");
                        u_firstname = jsonData.getString("first_name");
                        u_lastname = jsonData.getString("last_name");
                        // A JSON null comes back from getString as the text "null", so it is
                        // turned into "". With a null last name, fullname becomes the first name
                        // followed by a space.
                        u_firstname = u_firstname.equalsIgnoreCase("null") ? "" : u_firstname;
                        u_lastname = u_lastname.equalsIgnoreCase("null") ? "" : u_lastname;
                        fullname = u_firstname + " " + u_lastname;
                        u_email = jsonData.getString("email");
                        u_mobile = jsonData.getString("mobile");
                        JSONArray rolesArray = jsonData.getJSONArray("role");
                        // Only the first role is used; an empty array throws and ends processing
                        // here.
                        String u_role = rolesArray.getString(0);
                        main_greetings.setText("Hello, " + fullname);
                        navigation_username.setText(fullname);
                        navigation_mail.setText(u_email);

                        JSONObject outletObj = jsonData.getJSONObject("credit_customer_outlet");
                        JSONArray outletArray = outletObj.getJSONArray("data");
                        // When the list is empty, only the dialog appears and outletList keeps
                        // whatever it held before.
                        if (outletArray.length() == 0) {
                            showNoOutletExistDialog();
                        } else {
                            outletList.clear();
                            for (int i = 0; i < outletArray.length(); i++) {
                                OutletModel outlet = gson.fromJson(outletArray.get(i).toString(), OutletModel.class);
                                outlet.toCamelCase();
                                // The type picks a suffix: a "manual" outlet named North is shown
                                // as North(M), an "e-indent" one as North(E), and any other type
                                // keeps its name unchanged.
                                if (outlet.getType().equalsIgnoreCase("e-indent")) {
                                    outlet.setName(outlet.getName() + "(E)");
                                } else if (outlet.getType().equalsIgnoreCase("manual")) {
                                    outlet.setName(outlet.getName() + "(M)");
                                }
                                outletList.add(outlet);
                            }
                        }
                        // If the spinner is still on position 0, position 1 (the first outlet) is
                        // selected. This triggers the selection listener, which loads that outlet.
                        // Otherwise the current choice is kept and the outlet status is not
                        // reloaded.
                        if (spnSelectOutlet.getSelectedItemPosition() == 0) {
                            spnSelectOutlet.setSelection(1, true);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        JSONArray blackoutlet = jsonData.getJSONArray("blacklisted");
                        String blackOutletNames = getBlackList(blackoutlet);

                        // An empty joined string, meaning no blacklisted outlets, hides the
                        // banner.
                        if (!blackOutletNames.equals("")) {
                            blackListText.setText(blackOutletNames.trim());
                            linlayBlackList.setVisibility(View.VISIBLE);
                        } else {
                            linlayBlackList.setVisibility(View.GONE);
                        }

                        MyPreferences.setStringValue(MainActivity.this, "fullname", fullname);
                        MyPreferences.setStringValue(MainActivity.this, "businessName", jsonData.getString("business"));

                        // The string value of "success" is stored as the login status.
                        MyPreferences.setStringValue(MainActivity.this, "loginstatus", result);
                        MyPreferences.setStringValue(MainActivity.this, "user", u_role);

                        MyPreferences.setStringValue(MainActivity.this, "mobilenumber", u_mobile);
                        MyPreferences.setStringValue(MainActivity.this, "email", u_email);
                        MyPreferences.setStringValue(MainActivity.this, Const.NOTIFICATION_TOKEN, notificationToken);
                        String contact = jsonData.getString("contact");
                        MyPreferences.setStringValue(MainActivity.this, "alternateContact", contact);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A toast appears only when the error body is JSON that has both "success"
                        // and "message" and success is false; any other error body is dropped
                        // silently.
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        if (errorObject.has("success") && errorObject.has("message")) {
                            boolean success = errorObject.getBoolean("success");
                            if (!success) {
                                Toast.makeText(MainActivity.this, errorObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures get a generic error toast.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), Const.ERROR_MSG, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showNoOutletExistDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // A null button listener still closes the dialog, and because it is cancelable, tapping
        // outside or pressing back also closes it.
        alert.setMessage("You're not activated by any outlet yet, Contact your Outlet.").setPositiveButton("OK", null);
        alert.setCancelable(true);
        alert.show();
    }

    public void getOutletType(int outletId) {
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.show();
        // Builds its own Retrofit client with a fixed base URL on each call, instead of using the
        // shared service from APIClient.getApiService().
        Retrofit retrofitClient = APIClient.getRetroClient("https://api.backend.example/api/v1/");
        FuelwareAPI api = retrofitClient.create(FuelwareAPI.class);
        Call<ResponseBody> call = api.getOutletType(authkey, outletId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // The container is shown on any successful HTTP reply, even if parsing below
                    // then fails.
                    rellayContainer.setVisibility(View.VISIBLE);
                    try {
                        JSONObject mainResponse = new JSONObject(response.body().string());
                        JSONObject jsonData = mainResponse.getJSONObject("data");
                        String userType = jsonData.getString("type");
                        boolean isActive = jsonData.getBoolean("is_active");
                        // is_blacklisted and message are optional and default to false and "".
                        // type and is_active must be present, or nothing below runs.
                        boolean isBlacklisted = jsonData.has("is_blacklisted") ? jsonData.getBoolean("is_blacklisted") : false;
                        String alertMessage = "";
                        if (jsonData.has("message")) {
                            alertMessage = jsonData.getString("message");
                        }

                        if (jsonData.has("total_alert")) {
                            tvNotificationCount.setText(jsonData.getString("total_alert"));
                        }

                        // Balance and products are loaded whatever the status, and the blacklist
                        // flag is reset to false before the branch below can set it back to true.
                        fetchBalanceForOutlet(outletId);
                        MyPreferences.setBoolValue(getApplicationContext(), Const.USER_ACCOUNT_BLACKLIST, false);
                        fetchProducts(outletId);
                        // The icons are enabled only when all three hold. For example, an active,
                        // non-blacklisted "manual" outlet still takes the disabled branch.
                        if (userType.equalsIgnoreCase("e-indent") && isActive && !isBlacklisted) {
                            enableClicks();
                            tvMessage.setVisibility(View.GONE);

                        } else {
                            tvMessage.setVisibility(View.VISIBLE);
                            MyPreferences.setBoolValue(getApplicationContext(), Const.USER_ACCOUNT_BLACKLIST, true);
                            // With no message in the reply, the toast and the icon taps show empty
                            // text.
                            MLog.showToast(MainActivity.this, alertMessage.trim());
                            disableClicks(alertMessage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        if (errorObject.has("success") && errorObject.has("message")) {
                            boolean success = errorObject.getBoolean("success");
                            if (!success) {
                                Toast.makeText(MainActivity.this, errorObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), Const.ERROR_MSG, Toast.LENGTH_LONG).show();
            }
        });

    }

    public void fetchProducts(int outletId) {
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }
        // The base URL carries the outlet id as a path segment, so outlet 7 gives a base ending in
        // /7/.
        String baseUrl = "https://api.backend.example/api/v1/outlet/credit-customer/" + outletId + "/";
        // Unlike the other requests, this one does not show progressDialog; errors go to
        // handlerNetworkError.
        CallService.CallAPI2(APIClient.getApiService(baseUrl).getoutlets(authkey), new CallServiceInterface<ResponseClass<List<ProductType>>>() {
            @Override
            public void onNext(ResponseClass<List<ProductType>> rc) {
                if (rc.success) {
                    // The data is written back to JSON, stored as is, and parsed two ways: into
                    // ProductType objects for the popup, and as raw JSON for the name and id
                    // lists.
                    String strResponse = gson.toJson(rc.getData());
                    MyPreferences.setStringValue(MainActivity.this, Const.PRFS_PRODUCT_TYPES, strResponse);
                    JSONArray jsonArray = null;
                    try {
                        List<String> productNames = new ArrayList<>();
                        List<String> productIds = new ArrayList<>();

                        jsonArray = new JSONArray(strResponse);

                        // A TypeToken is needed because the element type of a generic List is
                        // erased at runtime.
                        Type type = new TypeToken<List<ProductType>>() {}.getType();
                        List<ProductType> allProducts = gson.fromJson(jsonArray.toString(), type);
                        productList.clear();
                        productList.addAll(allProducts);

                        // An empty product list leaves the price view's visibility as it was.
                        if (productList.size() > 0) {
                            tvFuelPrice.setVisibility(View.VISIBLE);
                        }

                        // Builds two lists in the same order, so index i refers to the same
                        // product in both. getString turns numeric ids into text, so ids 3 and 5
                        // are stored as ["3","5"].
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject productObj = jsonArray.getJSONObject(i);
                            String productName = productObj.getString("product");
                            String productId = productObj.getString("id");

                            productNames.add(productName);
                            productIds.add(productId);
                        }

                        String strOutletProducts = gson.toJson(productNames);
                        String strOutletProductsIds = gson.toJson(productIds);
                        List<String> prefKeys = new ArrayList<>();
                        List<String> prefValues = new ArrayList<>();
                        prefKeys.add("outletproducts");
                        prefValues.add(strOutletProducts);
                        prefKeys.add("outletproductsids");
                        prefValues.add(strOutletProductsIds);
                        // The keys and values are paired by index and passed together.
                        MyPreferences.setValues(MainActivity.this, prefKeys, prefValues);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {

            }
        });

    }

    public void fetchBalanceForOutlet(int outletId) {
        if (!MyUtils.hasInternetConnection(this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog.show();
        // The outlet id is sent as a string.
        Call<ResponseBody> call = APIClient.getApiService().getAccountStatement(authkey, outletId + "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    String formatted_outstanding_balance;
                    try {
                        String strResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(strResponse);
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        formatted_outstanding_balance = jsonData.getString("formatted_outstanding_balance");
                        // The balance goes to its own preference file,
                        // "formatted_outstanding_balance", under the key "closingbalance",
                        // separate from the MyPreferences values.
                        SharedPreferences msharedPreferences = getSharedPreferences("formatted_outstanding_balance", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = msharedPreferences.edit();
                        editor.putString("closingbalance", formatted_outstanding_balance);
                        editor.apply();
                        mainbalance_hint.setText("Balance");
                        // The server's formatted value is shown as received.
                        mainbalance.setText(formatted_outstanding_balance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        if (errorObject.has("success") && errorObject.has("message")) {
                            boolean success = errorObject.getBoolean("success");
                            if (!success) {
                                Toast.makeText(MainActivity.this, errorObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), Const.ERROR_MSG, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Joins the "name" of each entry. For names A and B, the loop builds "A, \nB, \n", which trim
     * and the last-character cut turn into "A, \nB".
     */
    public String getBlackList(JSONArray blackoutlet) {
        String blackOutletName = "";
        String blackOutlets = "";
        for (int i = 0; i < blackoutlet.length(); i++) {
            try {
                JSONObject obj = blackoutlet.getJSONObject(i);
                blackOutletName = obj.getString("name");
                blackOutlets += blackOutletName + ", " + "\n";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String blackOutletNames = blackOutlets.trim();
        // The final character, the trailing comma, is removed only when the trimmed text is longer
        // than two characters.
        if (blackOutletNames.length() > 2) {
            blackOutletNames = blackOutletNames.substring(0, blackOutletNames.length() - 1);
        }
        return blackOutletNames;
    }

    private void enableClicks() {
        enableOptionsIcons();
        // Replaces any toast listeners set by disableClicks. The two tabbed entries and the
        // notification icon all open TabbedActivity, with 0, 1 and 2 under "message".
        imgFuelIndent.setOnClickListener(v -> startActivity(new Intent(this, IndentListActivity.class)));
        imgFuelAlerts.setOnClickListener(v -> startActivity(new Intent(this, TabbedActivity.class).putExtra("message", 0)));
        imgAccounts.setOnClickListener(v -> startActivity(new Intent(this, TabbedActivity.class).putExtra("message", 1)));
        imgNotification.setOnClickListener(v -> startActivity(new Intent(this, TabbedActivity.class).putExtra("message", 2)));
    }

    private void disableClicks(String message) {
        disableOptionsIcons();
        // This also hides the dialog that fetchBalanceForOutlet showed just before, so in the
        // disabled state the spinner can disappear before the balance arrives.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        imgFuelIndent.setOnClickListener(v -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show());
        imgFuelAlerts.setOnClickListener(v -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show());
        imgNotification.setOnClickListener(v -> Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show());
        // Accounts still opens with extra 1 in the disabled state; the other three icons only
        // repeat the server's message.
        imgAccounts.setOnClickListener(v -> {
            Intent intent = new Intent(this, TabbedActivity.class);
            intent.putExtra("message", 1);
            startActivity(intent);
        });

    }

    // Grey out the option icons while the outlet account can't be used
    private void disableOptionsIcons() {
        // imgAccounts is never tinted, so it keeps its own colours in both states.
        ImageViewCompat.setImageTintList(imgFuelIndent, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.darker_gray)));
        ImageViewCompat.setImageTintList(imgFuelAlerts, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.darker_gray)));
        ImageViewCompat.setImageTintList(imgLubeIndent, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.darker_gray)));
        ImageViewCompat.setImageTintList(imgNotification, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.darker_gray)));
    }

    // Enable Options Icons If user Account is active
    private void enableOptionsIcons() {
        ImageViewCompat.setImageTintList(imgFuelIndent, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimaryDark)));
        ImageViewCompat.setImageTintList(imgFuelAlerts, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimaryDark)));
        // The lube icon stays grey even when enabled, matching its listener, which only shows the
        // full-version message.
        ImageViewCompat.setImageTintList(imgLubeIndent, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.darker_gray)));
        ImageViewCompat.setImageTintList(imgNotification, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimaryDark)));
    }

    private void checkForNewVersion() {
        // Runs without a connectivity check or progress dialog; a failed call is only logged.
        Call<ResponseBody> call = APIClient.getApiService().checkForNewVersion(authkey, new VersionCheckModel());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject jsonResponse = new JSONObject(response.body().string());
                        JSONObject jsonData = jsonResponse.getJSONObject("data");
                        boolean is_new_version_available = jsonData.getBoolean("is_new_version_available");
                        // The version object and its three fields are read only when an update is
                        // flagged.
                        if (is_new_version_available) {
                            JSONObject jsonVersion = jsonData.getJSONObject("version");
                            String latest_version_name = jsonVersion.getString("version_name");
                            String store_url = jsonVersion.getString("store_url");
                            boolean force_update_required = jsonVersion.getBoolean("force_update_required");
                            showUpdatePopup(force_update_required, latest_version_name, store_url);
                        }

                    } else {
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        if (errorObject.has("success") && errorObject.has("message")) {
                            boolean success = errorObject.getBoolean("success");
                            if (!success) {
                                Toast.makeText(MainActivity.this, errorObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("MainActivity", "onFailure");
            }
        });
    }

    private void showUpdatePopup(boolean forceUpdate, String latest_version_name, String store_url) {
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    String appPackageName = getPackageName();
                    try {
                        // Tries the market: scheme first; if no app can handle it, startActivity
                        // throws and the store's web page is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = "A new version " + latest_version_name + " of E-Indent app is availble on Google play. Kindly update.";
        builder.setMessage(message).setPositiveButton("Update", listener);
        // A forced update has no Cancel button and cannot be dismissed by back or an outside tap,
        // so Update is the only choice offered.
        if (!forceUpdate) {
            builder.setNegativeButton("Cancel", listener);
        }
        builder.setCancelable(!forceUpdate);
        builder.show();
    }

    private void getOutletData() {
        try {
            // With position 0 or an empty list the index is out of range; the exception is caught
            // and nothing is requested.
            int outletId = outletList.get(spnSelectOutlet.getSelectedItemPosition() - 1).getId();
            getOutletType(outletId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_indent, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_indent_menu) {
            // This menu item reloads the status, balance and products of the currently selected
            // outlet.
            getOutletData();
        } else if (item.getItemId() == R.id.menu_location) {
            // Asks at runtime for fine location: if granted, the map screen opens; if denied, a
            // toast is shown.
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .onGranted(permissions -> {
                        Intent intent = new Intent(this, MapsActivity.class);
                        startActivity(intent);
                    })
                    .onDenied(permissions -> MLog.showToast(getApplicationContext(), "Location access permission denied."))
                    .start();
        }
        // super is called even for handled items, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

}
