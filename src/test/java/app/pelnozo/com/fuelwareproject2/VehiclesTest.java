/*
 * Drives the vehicle screens: the list with its search, delete and QR code, and the add and edit
 * forms. It checks both the rows shown and what BackendServer holds afterwards. Each test signs in
 * and reaches a screen through fromDrawer or the dashboard, then works through the static helpers
 * at the end, which wait for rows to be laid out and read texts and field errors. online changes
 * the network state for the whole app, and the locale change is undone in finally, so each test
 * leaves both as it found them.
 */
package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

public class VehiclesTest extends AppTestBase {

    @Test
    public void listSearchesAndDeletesAVehicle() {
        VehiclesListActivity list = fromDrawer(R.id.nav_vehicleslist_click, VehiclesListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Four is the backend's starting count, which the title repeats.
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        assertEquals("Your Vehicles/Machines (4)", list.getTitle().toString());
        // Lower-case "ka02" narrows the four rows to one, so the search ignores case.
        search(list, "ka02");
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        confirmDelete(row(rows, 0, R.id.card_delatevehicle));
        waitForToast("Vehicle/Machine KA02CD5678 deleted successfully.");
        assertEquals("Your Vehicles/Machines (3)", list.getTitle().toString());
        // The vehicle is gone from the backend too, not only from the list, which leaves three.
        assertFalse(BackendServer.vehicles().stream().anyMatch(v -> v.get("vehicle_number").equals("KA02CD5678")));
        assertEquals(3, BackendServer.vehicles().size());
    }

    @Test
    public void qrIconShowsTheVehicleNumberAsQrCode() {
        VehiclesListActivity list = fromDrawer(R.id.nav_vehicleslist_click, VehiclesListActivity.class);
        row(list.findViewById(R.id.recycler_view), 0, R.id.card_generateQr).performClick();
        QrCodeActivity qr = next(list, QrCodeActivity.class);
        assertEquals("KA01AB1234", text(qr.findViewById(R.id.tvVehicleNumber)));
        assertEquals(512, ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgQrCode)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void addedVehicleJoinsTheList() {
        VehiclesListActivity list = fromDrawer(R.id.nav_vehicleslist_click, VehiclesListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        tap(list, R.id.fab);
        AddVehicleActivity add = next(list, AddVehicleActivity.class);
        Spinner types = add.findViewById(R.id.spnVehicleType);
        // The type spinner fills after the form opens; eight entries mean the list has arrived.
        waitFor(() -> types.getCount() == 8);
        tap(add, R.id.btn_addvehicle);
        assertEquals("Enter Vehicle/Machine Number.", error(add, R.id.add_vehicle_number));
        // The number is typed in lower case; the toast and the row below show it upper-cased as
        // KA05GH3456.
        type(add, R.id.add_vehicle_number, "ka05gh3456");
        // Selection 4 is stored as "Tanker", as the backend check at the end shows.
        types.setSelection(4);
        type(add, R.id.add_vehicle_mileage, "6.5");
        online(false);
        // With the network off, the form must refuse with a toast and keep its button enabled, so
        // that the same form can be submitted again once it is back online.
        tap(add, R.id.btn_addvehicle);
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        assertTrue(add.findViewById(R.id.btn_addvehicle).isEnabled());
        online(true);
        // A comma-decimal locale still sends the mileage with a point.
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Only this tap runs under the German locale, and finally puts the old default back
            // even if the tap throws.
            tap(add, R.id.btn_addvehicle);
        } finally {
            Locale.setDefault(old);
        }
        waitForToast("Vehicle/Machine KA05GH3456 added successfully.");
        // The new vehicle shows as row 0, while the backend appends it at index 4, after the four
        // it already had.
        assertEquals("KA05GH3456", text(row(rows, 0, R.id.card_seevehiclenum)));
        assertEquals("Your Vehicles/Machines (5)", list.getTitle().toString());
        assertEquals("Tanker", BackendServer.vehicles().get(4).get("vehicle_type"));
        assertEquals("6.50", BackendServer.vehicles().get(4).get("mileage"));
    }

    @Test
    public void duplicateNumberErrorFromTheServerShowsOnTheField() {
        MainActivity main = signIn();
        tap(main, R.id.nav_addvehicle_click);
        AddVehicleActivity add = next(main, AddVehicleActivity.class);
        Spinner types = add.findViewById(R.id.spnVehicleType);
        waitFor(() -> types.getCount() == 8);
        type(add, R.id.add_vehicle_number, "KA01AB1234");
        types.setSelection(1);
        type(add, R.id.add_vehicle_mileage, "4.5");
        tap(add, R.id.btn_addvehicle);
        // The server's message comes back both as a toast and as the number field's error, and the
        // count stays at four.
        waitForToast("The vehicle number has already been taken.");
        assertEquals("The vehicle number has already been taken.", error(add, R.id.add_vehicle_number));
        assertEquals(4, BackendServer.vehicles().size());
    }

    @Test
    public void editedVehicleUpdatesItsRow() {
        VehiclesListActivity list = fromDrawer(R.id.nav_vehicleslist_click, VehiclesListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        row(rows, 2, R.id.card_editvehicle).performClick();
        EditVehicleActivity edit = next(list, EditVehicleActivity.class);
        // The form is filled from the vehicle after it opens; waiting until the type reads Car
        // makes sure the fields are loaded before they are changed.
        waitFor(() -> "Car".equals(((Spinner) edit.findViewById(R.id.spnVehicleType)).getSelectedItem()));
        assertEquals("KA03EF9012", text(edit.findViewById(R.id.add_vehicle_number)));
        type(edit, R.id.add_vehicle_mileage, "");
        tap(edit, R.id.btn_addvehicle);
        // An empty mileage stops the update with this field error, and nothing is sent.
        assertEquals("Enter Mileage.", error(edit, R.id.add_vehicle_mileage));
        type(edit, R.id.add_vehicle_mileage, "17.5");
        tap(edit, R.id.btn_addvehicle);
        waitForToast("Vehicle/Machine KA03EF9012 updated successfully.");
        // 17.5 is shown and stored as "17.50"; the row is polled because it changes after the
        // save.
        waitFor(() -> "17.50".equals(text(row(rows, 2, R.id.card_vehicleMileage))));
        assertEquals("17.50", BackendServer.vehicles().get(2).get("mileage"));
    }

    /** Takes the device off its network, or puts it back on. */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The status is set on the shadow of the active network, so a test that takes the device
        // off must put it back, as the add test does before its second submit.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Signs in and opens a screen through the dashboard drawer's item. */
    static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        MainActivity main = signIn();
        tap(main, item);
        return next(main, screen);
    }

    /** A view of the list's row, once the row is laid out. */
    static View row(RecyclerView rows, int position, int id) {
        // A view holder exists only for a laid-out position, so the list is scrolled there first
        // and then waited on.
        rows.scrollToPosition(position);
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String error(Activity activity, int id) {
        // String.valueOf turns a missing error into "null", so a field without an error fails the
        // assertion with that text instead of a NullPointerException.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    /** Types into the search field of the screen's toolbar. */
    static void search(Activity activity, String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    /** Taps a row's delete icon and confirms in the dialog it opens. */
    static void confirmDelete(View deleteIcon) {
        deleteIcon.performClick();
        // button_profile_save is the confirm button of the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_profile_save).performClick();
    }
}
