/*
 * Lets a user edit an existing fuel indent and send the changes to the backend. onCreate binds the
 * views and fills the product spinner from products saved in shared preferences. It then sets up
 * the fill-type spinner and the two autocomplete fields, and loads vehicles and drivers over the
 * network. When the driver request completes, setIndentDetails copies the indent passed in the
 * launching Intent into the form. The vehicles and drivers lists are shared by the autocomplete
 * adapters, the validation lookups and the prefill. On the update button, isValidData resolves the
 * typed vehicle and driver against those lists; updateIndent then sends an IndentModel and, on
 * success, publishes the returned indent on RxBus under the key "EDIT" and closes the screen.
 */
package app.pelnozo.com.fuelwareproject2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.adapters.CustomAutoCompleteAdapter;
import app.pelnozo.com.fuelwareproject2.adapters.HintSpinnerAdapter;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.interfaces.CallService;
import app.pelnozo.com.fuelwareproject2.interfaces.CallServiceInterface;
import app.pelnozo.com.fuelwareproject2.interfaces.FuelwareAPI;
import app.pelnozo.com.fuelwareproject2.interfaces.ResponseClass;
import app.pelnozo.com.fuelwareproject2.modelclasses.DriverModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.Vehicle;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EditIndentActivity extends SuperActivity {

    Button btnRaise;
    Spinner spnFillType, spnProductType;
    EditText etDriverMobile, etFillQuantity, etFuelingDate;
    TextView indentnumhint;
    TextView tvIndentNumber;
    ArrayAdapter<CharSequence> adapter_filltype;
    AutoCompleteTextView tvAutoVehicleNumber, tvAutoDriverName;
    /**
     * Indent id read from the "indent_id" Intent extra; it is passed as the last argument of the
     * update call to name the indent being changed.
     */
    private String id;
    private CheckBox chkIsEditable;
    private ArrayAdapter<CharSequence> produtsAdapter;
    /**
     * The same list objects are handed to the autocomplete adapters, so the fetch callbacks refill
     * them in place with clear and addAll instead of replacing them.
     */
    private List<Vehicle> vehicles = new ArrayList<Vehicle>();
    private List<DriverModel> drivers = new ArrayList<DriverModel>();
    private CustomAutoCompleteAdapter<DriverModel> autoDriverAdapter;
    private CustomAutoCompleteAdapter<Vehicle> autoVehicleAdapter;
    /**
     * Holds the subscriptions of both fetch requests, so onDestroy can cancel them together.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private int selectVehiclePosition;
    /**
     * Set when a dropdown entry is clicked and overwritten by isValidData from the typed name;
     * null means no driver, which the update accepts.
     */
    private DriverModel selectedDriver;
    /**
     * Only isValidData assigns this; updateIndent reads its id, so the update depends on
     * validation having run first.
     */
    private Vehicle selectedVehicle;
    private int selectedDriverPos;
    /**
     * Kept in a field so setIndentDetails can detach it while writing the saved driver name and
     * attach it again afterwards.
     */
    private TextWatcher driverTextWatcher;
    TextView totalamount;
    String fueltype;
    String comparevalue;
    AlertDialog progressDialog;
    String[] products;

    Gson gson;
    Calendar calender;
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // monthOfYear is zero-based, hence the +1; month and day are left-padded to two
            // digits, so monthOfYear 2 and dayOfMonth 7 give "03" and "07".
            String year1 = String.valueOf(year);
            String month = String.valueOf((monthOfYear + 1));
            String day = String.valueOf(dayOfMonth);
            if ((monthOfYear + 1) < 10) {
                month = "0" + month;
            }
            if (dayOfMonth < 10) {
                day = "0" + day;
            }


            // The year-month-day string is converted by MyUtils.dateToString with
            // Const.SERVER_DATE_FORMAT as the source pattern, and the field shows the result in
            // Const.APP_DATE_FORMAT.
            String fdate = year1 + "-" + month + "-" + day;
            etFuelingDate.setText(MyUtils.dateToString(Const.SERVER_DATE_FORMAT, Const.APP_DATE_FORMAT, fdate));

        }

    };

    /**
     * Builds the form in a fixed order. The adapters must exist before the fetch callbacks call
     * refresh on them. The fill-type listener must be installed before setIndentDetails detaches
     * and restores it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_indent);
        setTitle("Update Fuel Indent");
        findViewByIds();
        progressDialog = new SpotsDialog(this, R.style.Custom);
        id = getIntent().getStringExtra("indent_id");
        gson = new Gson();
        setupBackNavigation(null);


        // "outletproducts" holds a JSON string array of product names; its order sets the spinner
        // positions that getProductId maps to ids from a parallel list.
        SharedPreferences sharedpreferences = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        String pp = sharedpreferences.getString("outletproducts", "");
        products = (gson.fromJson(pp, String[].class));
        produtsAdapter = new ArrayAdapter<CharSequence>(this, R.layout.dropdown_spinnerview, products);
        produtsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnProductType.setAdapter(produtsAdapter);

        comparevalue = fueltype;
        if (comparevalue != null) {
            int spinnerPosition = produtsAdapter.getPosition(comparevalue);
            spnProductType.setSelection(spinnerPosition + 1);
        }


        // setIndentDetails selects this spinner by the fixed positions 1, 2 and 3, so those
        // indices depend on the entries of R.array.Select_fillingtype as presented through
        // HintSpinnerAdapter.
        adapter_filltype = ArrayAdapter.createFromResource(this, R.array.Select_fillingtype, R.layout.dropdown_spinnerview);
        adapter_filltype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnFillType.setAdapter(new HintSpinnerAdapter<CharSequence>(
                adapter_filltype, R.layout.filltype_spinneritems, this));


        // Both fetches start without waiting for each other. Only the driver fetch triggers the
        // prefill, which writes the vehicle number as plain text and so does not need the vehicle
        // list.
        setVehicleAdapter();
        setDriverAdapter();
        setEventListener();
        fetchVehicles();
        fetchDrivers();
    }


    private void setDriverAdapter() {

        // The adapter draws each row from the full name, and the listener below supplies the
        // filtered list.
        autoDriverAdapter = new CustomAutoCompleteAdapter<DriverModel>(this, drivers, new CustomAutoCompleteAdapter.SearchAdapterListener<DriverModel>() {
            @Override
            public void getView(int position, CustomAutoCompleteAdapter.MCustomHolder holder, DriverModel data) {
                holder.itemName.setText(data.getFull_name());
            }

            @Override
            public List onPerformFiltering(String filterText) {
                // Keeps drivers whose lowercased full name starts with filterText exactly as
                // passed; for example, filterText "al" keeps "Alpha" because "alpha" starts with
                // "al".
                List<DriverModel> filterList = new ArrayList<>();
                for (DriverModel entity : drivers) {
                    if (entity.getFull_name().toLowerCase().startsWith(filterText)) {
                        filterList.add(entity);
                    }
                }
                return filterList;
            }
        });

        // Suggestions start after a single typed character.
        tvAutoDriverName.setThreshold(1);
        tvAutoDriverName.setAdapter(autoDriverAdapter);

        // Gaining focus opens the dropdown immediately, so the list can be browsed before any
        // typing.
        tvAutoDriverName.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus && tvAutoDriverName != null) {
                tvAutoDriverName.showDropDown();
            }

        });

        // Returning false lets the touch continue to the default handling, so the cursor and
        // keyboard still work.
        tvAutoDriverName.setOnTouchListener((view, motionEvent) -> {
            tvAutoDriverName.showDropDown();
            return false;
        });

        tvAutoDriverName.setOnItemClickListener((parent, view, position, id) -> {

            tvAutoDriverName.setError(null);
            // The chosen entry comes from the adapter's current filtered list, not from drivers by
            // index.
            selectedDriver = (DriverModel) parent.getItemAtPosition(position);
            tvAutoDriverName.setText(selectedDriver.getFull_name());
            // Must run after setText above: that setText fires driverTextWatcher, which clears the
            // mobile field, so the number is written only once the name is in place.
            etDriverMobile.setText(selectedDriver.getMobile());
        });


        driverTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any edit to the name clears the mobile number, since the typed text may no
                // longer match the driver it came from.
                String driverName = s.toString().trim();

                etDriverMobile.setText("");

                // Filtering and reopening the dropdown happen only while the adapter reports at
                // least one item.
                if (autoDriverAdapter.getCount() > 0) {
                    autoDriverAdapter.getFilter().filter(driverName);
                    tvAutoDriverName.showDropDown();
                }
            }
        };

        tvAutoDriverName.addTextChangedListener(driverTextWatcher);

    }

    //Adapter set
    private void setVehicleAdapter() {

        // Same arrangement as the driver field, keyed on the vehicle number. A click here does not
        // fix the vehicle; isValidData looks it up again from the text.
        autoVehicleAdapter = new CustomAutoCompleteAdapter<Vehicle>(this, vehicles, new CustomAutoCompleteAdapter.SearchAdapterListener<Vehicle>() {
            @Override
            public void getView(int position, CustomAutoCompleteAdapter.MCustomHolder holder, Vehicle data) {
                holder.itemName.setText(data.getVehiclenumber());
            }

            @Override
            public List onPerformFiltering(String filterText) {
                List<Vehicle> filterList = new ArrayList<>();
                for (Vehicle entity : vehicles) {
                    // Prefix match on the lowercased vehicle number against filterText as passed.
                    if (entity.getVehiclenumber().toLowerCase().startsWith(filterText)) {
                        filterList.add(entity);
                    }
                }
                return filterList;
            }
        });

        tvAutoVehicleNumber.setThreshold(1);
        tvAutoVehicleNumber.setAdapter(autoVehicleAdapter);

        tvAutoVehicleNumber.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus && tvAutoVehicleNumber != null) {
                tvAutoVehicleNumber.showDropDown();
            }

        });

        tvAutoVehicleNumber.setOnTouchListener((view, motionEvent) -> {
            tvAutoVehicleNumber.showDropDown();
            return false;
        });

        tvAutoVehicleNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                tvAutoVehicleNumber.setError(null);
                // Records the clicked position in the filtered list; the text written on the next
                // line is what validation later matches.
                selectVehiclePosition = position;
                tvAutoVehicleNumber.setText(((Vehicle) parent.getItemAtPosition(position)).getVehiclenumber());
            }
        });

        tvAutoVehicleNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text does not refilter, so the previous filter result stays in the
                // adapter.
                if (s.length() > 0) {
                    autoVehicleAdapter.getFilter().filter(s);

                }
            }
        });

    }




    //Event listener
    private void setEventListener() {

        // Reconfigures the quantity field for each fill type. The field is cleared on every
        // selection, so switching type never carries a value into a different unit.
        spnFillType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                String text = (String) arg0.getItemAtPosition(position);
                etFillQuantity.setText("");

                // Amount entries are bounded by Const.MIN_AMOUNT and Const.MAX_AMOUNT through the
                // input filter, and the editable checkbox is shown and reset to checked.
                if (text != null && text.equalsIgnoreCase("amount")) {
                    etFillQuantity.setVisibility(View.VISIBLE);
                    etFillQuantity.setHint("Enter Amount *");
                    etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(Const.MIN_AMOUNT, Const.MAX_AMOUNT)});
                    chkIsEditable.setVisibility(View.VISIBLE);
                    // Default is checked
                    chkIsEditable.setChecked(true);

                } else if (text != null && text.toLowerCase().contains("litre")) {
                    etFillQuantity.setVisibility(View.VISIBLE);
                    etFillQuantity.setHint("Enter Litre/Kg *");
                    etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMaxForLitre(Const.MIN_LITRE, Const.MAX_LITRE)});
                    chkIsEditable.setVisibility(View.VISIBLE);
                    // Default is checked
                    chkIsEditable.setChecked(true);

                } else if (text != null && text.equalsIgnoreCase(Const.FULL_TANK_V)) {
                    etFillQuantity.setVisibility(View.GONE);
                    chkIsEditable.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        etFuelingDate.setOnClickListener((view -> {
            showDatePicker();
        }));

        btnRaise.setOnClickListener((view -> {
            // The request is sent only after every validation check passes.
            if (isValidData())
                updateIndent();
        }));
    }




    //Validate form data
    private boolean isValidData() {

        // Runs the checks in a fixed order and stops at the first failure, which puts an error or
        // toast on that field and returns false. The vehicle is required and must match a loaded
        // vehicle. The driver is optional, but a typed name must match a loaded driver. The date,
        // product and fill type must be non-empty. Unless the fill type is full tank, the quantity
        // must be non-empty and greater than zero.
        String vehicleNumber = tvAutoVehicleNumber.getText().toString().trim();
        String driverName = tvAutoDriverName.getText().toString().trim();
        String fuelingDate = etFuelingDate.getText().toString().trim();


        String productType = "";
        if(spnProductType.getSelectedItem()!=null){
            productType = spnProductType.getSelectedItem().toString().trim();
        }
        String fillType = "";
        if(spnFillType.getSelectedItem()!=null){
            fillType = spnFillType.getSelectedItem().toString().trim();
        }
        String fillQty = etFillQuantity.getText().toString().trim();


        // reset errors
        tvAutoVehicleNumber.setError(null);
        tvAutoDriverName.setError(null);
        etFuelingDate.setError(null);
        etFillQuantity.setError(null);


        // Lookups run before the empty checks, so an empty driver name leaves selectedDriver null,
        // which updateIndent treats as no driver.
        selectedVehicle = getVehicleFor(vehicleNumber);
        selectedDriver = getDriverFor(driverName);


        // Check vehicle number valid and selected
        if (vehicleNumber.isEmpty()) {
            tvAutoVehicleNumber.setError("Vehicle/Machine Number is required");
            tvAutoVehicleNumber.requestFocus();
            return false;
        }


        // Check vehicle for name valid and selected
        if (selectedVehicle == null) {
            tvAutoVehicleNumber.setError("Invalid Vehicle/Machine Number");
            tvAutoVehicleNumber.requestFocus();
            return false;
        }


        // Check driver name valid and selected
        if (!driverName.isEmpty() && selectedDriver == null) {
            tvAutoDriverName.setError("Invalid driver/rep name");
            tvAutoDriverName.requestFocus();
            return false;
        }

        // Check fueling date selected
        if (fuelingDate.isEmpty()) {
            etFuelingDate.setError("Select Fueling Date");
            etFuelingDate.requestFocus();
            return false;
        }

        // Check product selected
        if (productType.isEmpty()) {
            Toast.makeText(this, "Select Product", Toast.LENGTH_SHORT).show();
            return false;
        }

        //Check fill type selected
        if (fillType.isEmpty()) {
            Toast.makeText(this, "Select Fill Type", Toast.LENGTH_SHORT).show();
            return false;
        }

        //Check for filling type and fill quantity
        if (!fillType.equalsIgnoreCase(Const.FULL_TANK_V)) {

            // Same spinner value as fillType above, read again.
            String fillingType = spnFillType.getSelectedItem().toString().trim();
            String fillQtyValue = etFillQuantity.getText().toString().trim();

            // if filling type is amount
            if (fillingType.equalsIgnoreCase("amount")) {

                if (fillQtyValue.isEmpty()) {
                    etFillQuantity.setError("Enter Amount");
                    etFillQuantity.requestFocus();
                    return false;
                } else if (MyUtils.parseFloat(fillQtyValue) <= 0) {
                    etFillQuantity.setError("Amount must be greater than 0");
                    etFillQuantity.requestFocus();
                    return false;
                }
            } else { // if filling type is not amount means in litre kg

                if (fillQtyValue.isEmpty()) {
                    etFillQuantity.setError("Enter Litre/Kg");
                    etFillQuantity.requestFocus();
                    return false;
                } else if (MyUtils.parseFloat(fillQtyValue) <= 0) {
                    etFillQuantity.setError("Litre/kg must be greater than 0");
                    etFillQuantity.requestFocus();
                    return false;
                }

            }
        }

        return true;
    }

    //Update indent API call
    private void updateIndent() {

        // Connectivity is checked before the progress dialog is shown, so an offline tap leaves no
        // dialog to dismiss.
        if (!MyUtils.hasInternetConnection(EditIndentActivity.this)) {
            Toast.makeText(this, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            return;
        }

        progressDialog.show();

        String fuelingDate = etFuelingDate.getText().toString();
        String fillQuantity = etFillQuantity.getText().toString().trim();

        try {
            // Normalises the quantity to two decimals, e.g. "12.5" becomes "12.50"; Locale.US
            // keeps the dot separator. If parsing throws, the trimmed raw text is sent instead.
            float fillQty = MyUtils.parseFloat(fillQuantity);

            fillQuantity = String.format(Locale.US, "%.2f", fillQty);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The spinner position indexes the parallel id list read in getProductId.
        int position = spnProductType.getSelectedItemPosition();
        int productId = getProductId(position);
        String productType = "";
        if(spnProductType.getSelectedItem() != null){
            productType = spnProductType.getSelectedItem().toString();
        }


        String fillType = "";
        if(spnFillType.getSelectedItem() != null){
            fillType = spnFillType.getSelectedItem().toString();
        }


        // A second guard after validation; it must dismiss the dialog shown above before
        // returning.
        if (fuelingDate.isEmpty() || productId <= 0 || spnFillType.getSelectedItem() == null) {

            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Fill all fields properly", Toast.LENGTH_LONG).show();

        } else {


            // The outlet id and auth token come from the same "userdetails" preferences that hold
            // the product lists.
            SharedPreferences sharedPreferences = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            String outletId = sharedPreferences.getString("outletid", "");
            String token = sharedPreferences.getString(Const.AUTHKEY, "");

            IndentModel indentRequest = new IndentModel();

            // The editable flag is set only when the checkbox is visible, which excludes full
            // tank; otherwise IndentModel keeps its own default.
            if(chkIsEditable.getVisibility() == View.VISIBLE){
                indentRequest.set_editable(chkIsEditable.isChecked());
            }

            // selectedVehicle is non-null here because isValidData rejects a missing or unknown
            // vehicle.
            indentRequest.setVehicle("" + selectedVehicle.getId());

            // A driver is attached only when one was resolved and has a non-empty id.
            if (selectedDriver != null && !selectedDriver.getId().isEmpty()) {
                indentRequest.setDriver(selectedDriver.getId());
            }

            indentRequest.setProduct("" + productId);
            // Converts back from the app display format to the server format, reversing the
            // conversion used when the field was filled.
            indentRequest.setFill_date(MyUtils.dateToString(Const.APP_DATE_FORMAT, Const.SERVER_DATE_FORMAT, fuelingDate));

            // Maps the spinner text to request fields. Full tank sends amount and litre as "0"
            // with Const.FULL_TANK_K; "amount" with input 250 sends amount "250.00", litre "0",
            // fill type "amount". Every other type is sent as litres.
            if (fillType.equalsIgnoreCase(Const.FULL_TANK_V)) {

                indentRequest.setAmount("0");
                indentRequest.setLitre("0");
                indentRequest.setFill_type(Const.FULL_TANK_K);

            } else if (fillType.equalsIgnoreCase("amount")) {

                indentRequest.setAmount(fillQuantity);
                indentRequest.setLitre("0");
                indentRequest.setFill_type("amount");

            } else {

                indentRequest.setLitre(fillQuantity);
                indentRequest.setAmount("0");
                indentRequest.setFill_type("litre");
            }


            Retrofit retro = APIClient.getRetroClient("https://api.backend.example/api/v1/");

            FuelwareAPI api_interface = retro.create(FuelwareAPI.class);

            // Token and content type go first, then the request body, the outlet id, and the
            // indent id from the launching Intent.
            Call<ResponseBody> updateIndentCall = api_interface.updateindentdetails(token, Const.content_type, indentRequest, outletId, id);

            updateIndentCall.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Dismissed before any branch, so the dialog closes whether parsing below
                    // succeeds or not.
                    progressDialog.dismiss();

                    if (response.isSuccessful()) {

                        try {

                            // The body must contain a "data" object with "indent_number";
                            // getString throws when it is absent, which skips the toast, the
                            // publish and finish.
                            String resStr = response.body().string();
                            JSONObject jsonResponse = new JSONObject(resStr);
                            JSONObject jsonObj = jsonResponse.getJSONObject("data");
                            String indentnum = jsonObj.getString("indent_number");
                            MLog.showLongToast(getApplicationContext(), "Indent updated successfully.");
                            // The updated indent from the response is wrapped in a map under
                            // "EDIT" and published on RxBus for subscribers before the screen
                            // closes.
                            IndentModel indentModel = new Gson().fromJson(jsonObj.toString(), IndentModel.class);
                            Map<Object, Object> map = new HashMap<>();
                            map.put("EDIT", indentModel);
                            RxBus.getInstance().publish(map);
                            finish();

                        } catch (Exception e) {
                            // A parse failure is only printed, and the activity stays open with
                            // the form unchanged.
                            e.printStackTrace();
                        }

                    } else {
                        try {

                            // Reads a JSON error body. A false "success" shows its "message". Each
                            // field listed under "errors" shows the first message in its array.
                            JSONObject jObjError = new JSONObject(response.errorBody().string());

                            if (jObjError.has("success") && jObjError.has("message")) {
                                boolean success = jObjError.getBoolean("success");
                                if (!success) {
                                    Toast.makeText(EditIndentActivity.this, jObjError.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }

                            if (jObjError.has("errors")) {

                                JSONObject errorsObj = jObjError.getJSONObject("errors");

                                if (errorsObj.has("litre")) {
                                    String litreError = errorsObj.getJSONArray("litre").get(0).toString();
                                    etFillQuantity.setError(litreError);
                                }

                                // Litre and amount errors both target the quantity field, so when
                                // both are present the amount message is the one shown.
                                if (errorsObj.has("amount")) {
                                    String amountError = errorsObj.getJSONArray("amount").get(0).toString();
                                    etFillQuantity.setError(amountError);
                                }

                                if (errorsObj.has("product")) {
                                    String productError = errorsObj.getJSONArray("product").get(0).toString();
                                    Toast.makeText(getApplicationContext(), productError, Toast.LENGTH_LONG).show();
                                }

                                if (errorsObj.has("fill_date")) {
                                    String fillDateError = errorsObj.getJSONArray("fill_date").get(0).toString();
                                    etFuelingDate.setError(fillDateError);
                                }

                                if (errorsObj.has("fill_type")) {
                                    String fillTypeError = errorsObj.getJSONArray("fill_type").get(0).toString();
                                    Toast.makeText(getApplicationContext(), fillTypeError, Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when the error body is missing or not the expected JSON; the
                            // generic error message is shown instead.
                            Toast.makeText(getApplicationContext(), Const.ERROR_MSG, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    // Network-level failures show the throwable's own message.
                    Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                }

            });

        }
    }

    //bind views
    private void findViewByIds() {

        tvIndentNumber = findViewById(R.id.tvIndentNumber);
        indentnumhint = findViewById(R.id.indentnumhint);
        tvAutoVehicleNumber = findViewById(R.id.tvAutoVehicleNumber);
        tvAutoDriverName = findViewById(R.id.tvAutoDriverName);
        etDriverMobile = findViewById(R.id.etDriverMobile);
        etFuelingDate = findViewById(R.id.etFuelingDate);
        etFillQuantity = findViewById(R.id.etFillQuantity);
        // Hidden until a fill type is chosen or the saved indent is loaded into the form.
        etFillQuantity.setVisibility(View.GONE);
        spnFillType = findViewById(R.id.spnFillType);
        spnProductType = findViewById(R.id.spnProductType);
        totalamount = findViewById(R.id.tvTotalAmount);
        btnRaise = findViewById(R.id.btnRaise);
        chkIsEditable = findViewById(R.id.chkIsEditable);

    }

    //display date picker dialog
    private void showDatePicker() {
        // On Dialogue boxcclick show calender

        DatePickerFragment datepic = new DatePickerFragment();
        // Opens at today's date. A minimum of the current time minus one second keeps today
        // selectable while blocking earlier days.
        calender = Calendar.getInstance();
        Bundle args = new Bundle();

        Integer year = calender.get(Calendar.YEAR);
        Integer month = calender.get(Calendar.MONTH);
        Integer day = calender.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, ondate, year, month, day);
        datePickerDialog.getDatePicker().setMinDate((System.currentTimeMillis()) - 1000);
        datePickerDialog.show();
        datepic.setCallBack(ondate);
    }


    //Set clear data menu icon
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_indent, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The clear item reloads the saved indent from the Intent, discarding the user's edits.
        if (item.getItemId() == R.id.clear_indent_menu) {
           setIndentDetails();

        }

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // The superclass still sees every item after the handling above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the shared progress dialog and loads all drivers. Without a connection it returns
     * early, so the prefill in onComplete never runs.
     */
    public void fetchDrivers() {

        if (!MyUtils.hasInternetConnection(EditIndentActivity.this)) {
            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        Retrofit retro = APIClient.getRetroClient("https://api.backend.example/api/v1/");
        FuelwareAPI api_interface = retro.create(FuelwareAPI.class);
        CallServiceInterface<ResponseClass<List<DriverModel>>> driversCallback = new CallServiceInterface<ResponseClass<List<DriverModel>>>() {
            @Override
            public void onNext(ResponseClass<List<DriverModel>> data) {
                // Replaces the shared list contents; the adapter and the lookups read the same
                // list.
                drivers.clear();
                drivers.addAll(data.getData());

            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
                autoDriverAdapter.refresh();
                // The prefill waits until drivers are loaded so it can find the saved driver's
                // mobile number.
                setIndentDetails();

            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registered so onDestroy can cancel the request.
                disposable.add(d);
            }
        };


        String authkey = MyPreferences.getStringValue(EditIndentActivity.this, Const.AUTHKEY);

        CallService.CallAPI(driversCallback, api_interface.getAllDriversNew(authkey));

    }

    /**
     * Loads the vehicles for the autocomplete and the validation lookup. The progress dialog is
     * shown by fetchDrivers, not here, but either request's end dismisses it.
     */
    public void fetchVehicles() {

        if (!MyUtils.hasInternetConnection(EditIndentActivity.this)) {
            Toast.makeText(getApplicationContext(), Const.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
            return;
        }

        Retrofit retro;

        // Vehicles come from a different base path than the other requests.
        retro = APIClient.getRetroClient("https://api.backend.example/api/v1/outlet/credit-customer/");
        FuelwareAPI api_interface = retro.create(FuelwareAPI.class);
        CallServiceInterface<ResponseClass<List<Vehicle>>> vehiclesCallback = new CallServiceInterface<ResponseClass<List<Vehicle>>>() {
            @Override
            public void onNext(ResponseClass<List<Vehicle>> data) {
                vehicles.clear();
                vehicles.addAll(data.getData());

            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                handlerNetworkError(e);
            }

            @Override
            public void onComplete() {
                progressDialog.dismiss();
                autoVehicleAdapter.refresh();

            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable.add(d);
            }
        };


        String authkey = MyPreferences.getStringValue(EditIndentActivity.this, Const.AUTHKEY);

        CallService.CallAPI(vehiclesCallback, api_interface.getAllVehicles(authkey));

    }

    /**
     * Maps a spinner position to a product id from "outletproductsids". For example, a stored
     * ["4","7"] loses its brackets to become "4","7", is split on commas, and position 1 yields
     * "7" with quotes removed, returning 7. position must be a valid index into that list.
     */
    public Integer getProductId(Integer position) {
        SharedPreferences sharedpreferences = getSharedPreferences("userdetails", Context.MODE_PRIVATE);
        String ps = sharedpreferences.getString("outletproductsids", "");
        String p2 = ps.replace("[", "").replace("]", "");
        List<String> items = new ArrayList<>(Arrays.asList(p2.split(",")));
        String val = items.get(position);
        String val2 = val.replace("\"", "");
        return Integer.valueOf(val2);
    }

    /**
     * Returns the first vehicle whose trimmed number equals vNumber ignoring case, or null;
     * callers pass already trimmed text.
     */
    private Vehicle getVehicleFor(String vNumber) {

        for (Vehicle vehicle : vehicles) {
            if (vehicle.getVehiclenumber().trim().equalsIgnoreCase(vNumber)) {
                return vehicle;
            }
        }

        return null;
    }

    /**
     * Same rule by full name; with duplicate names the first driver in the list is returned.
     */
    private DriverModel getDriverFor(String driverName) {

        for (DriverModel driver : drivers) {
            if (driver.getFull_name().trim().equalsIgnoreCase(driverName)) {
                return driver;
            }
        }

        return null;
    }

    /**
     * Loads the "indentModel" Serializable extra into the form; it runs after drivers load and
     * again from the clear menu item.
     */
    private void setIndentDetails() {

        IndentModel indentModel = (IndentModel) getIntent().getSerializableExtra("indentModel");

        indentnumhint.setText(indentModel.getIndent_number());
        // Set with the vehicle watcher still attached, so this text also refilters the vehicle
        // adapter.
        tvAutoVehicleNumber.setText(indentModel.getVehicle_number());

        // The watcher is detached so writing the saved name neither clears the mobile field nor
        // opens the dropdown.
        tvAutoDriverName.removeTextChangedListener(driverTextWatcher);
        tvAutoDriverName.setText(indentModel.getDriver());
        tvAutoDriverName.addTextChangedListener(driverTextWatcher);

        // There is no break, so with several matching names the last driver's mobile number is
        // kept.
        for (DriverModel driver : drivers) {
            if (driver.getFull_name().equalsIgnoreCase(indentModel.getDriver())) {
                etDriverMobile.setText(driver.getMobile().trim());
            }
        }


        String s = indentModel.getProduct();
        if (s != null) {
            // Selects the product by its name's position in the adapter.
            int spinnerPosition = produtsAdapter.getPosition(s);
            spnProductType.setSelection(spinnerPosition);

        }

        String dateStr = indentModel.getFill_date();
        etFuelingDate.setText(MyUtils.dateToString(Const.SERVER_DATE_FORMAT, Const.APP_DATE_FORMAT, dateStr));


        // The fill-type listener is detached while the spinner is set, so the programmatic
        // selection does not clear the quantity or reset the checkbox.
        AdapterView.OnItemSelectedListener onItemSelectedListener = spnFillType.getOnItemSelectedListener();
        spnFillType.setOnItemSelectedListener(null);

        etFillQuantity.setVisibility(View.VISIBLE);

        // The saved fill type is compared with Const.FULL_TANK_K, the value updateIndent sends,
        // while the spinner text is compared with Const.FULL_TANK_V.
        if (indentModel.getFill_type().equalsIgnoreCase(Const.FULL_TANK_K)) {

            spnFillType.setSelection(3, false);
            totalamount.setText("");
            etFillQuantity.setVisibility(View.GONE);
            etFillQuantity.setText("");
            chkIsEditable.setVisibility(View.GONE);

        } else if (indentModel.getFill_type().contains("amount")) {

            etFillQuantity.setHint("Enter Amount*");
            spnFillType.setSelection(1, false);
            float amount = MyUtils.parseFloat(indentModel.getAmount());
            // Shows the saved amount with two decimals, e.g. 250 as "250.00".
            etFillQuantity.setText(String.format(Locale.US, "%.2f", amount));
            etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMax(Const.MIN_AMOUNT, Const.MAX_AMOUNT)});
            chkIsEditable.setVisibility(View.VISIBLE);

        } else {

            etFillQuantity.setHint("Enter Litre/Kg*");
            spnFillType.setSelection(2, false);
            float litre = MyUtils.parseFloat(indentModel.getLitre());
            etFillQuantity.setText(String.format(Locale.US, "%.2f", litre));
            etFillQuantity.setFilters(new InputFilter[]{new MyUtils.InputFilterMinMaxForLitre(Const.MIN_LITRE, Const.MAX_LITRE)});
            chkIsEditable.setVisibility(View.VISIBLE);

        }

        spnFillType.setOnItemSelectedListener(onItemSelectedListener);
        // Set after visibility is decided, so even a hidden checkbox for full tank takes the saved
        // flag.
        chkIsEditable.setChecked(indentModel.is_editable());
    }


    @Override
    protected void onDestroy() {
        // Clearing the disposables cancels pending fetches so their callbacks do not touch views
        // after destruction, and dismissing the dialog keeps it from outliving the window.
        super.onDestroy();
        disposable.clear();
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
