/*
 * Signs in through the shared flow and checks what the dashboard shows and stores: the customer's
 * names, the outlet spinner entries, the saved preferences and an update prompt. It then covers
 * switching outlets, connecting an outlet from the map screen, and where each drawer item, the
 * knowledge-centre link and the lube icon lead. Tests read widgets and Robolectric's shadows for
 * started intents, toasts, dialogs and popup menus, waiting with waitFor wherever a network answer
 * must arrive first.
 */
package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.activities.MapsActivity;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;

import dmax.dialog.SpotsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

public class DashboardTest extends AppTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheCustomerTheOutletsAndAnOfferedUpdate() {
        // Published before sign-in so the version check the dashboard makes already finds the new
        // version.
        BackendServer.publishVersion(20, "2.0", false);
        MainActivity main = signIn();
        assertEquals("Hello, Ravi Kumar", text(main, R.id.mainpage_greetings));
        assertEquals("Ravi Kumar", text(main, R.id.nav_username));
        assertEquals("ravi.kumar@example.com", text(main, R.id.nav_usermail));
        Spinner outlets = main.findViewById(R.id.spnSelectOutlet);
        assertEquals("Highway Fuels(E)", ((TextView) outlets.getSelectedView()).getText().toString());
        // The adapter builds the entry at position 2 directly, without opening the dropdown.
        assertEquals("City Petro Point(M)", ((TextView) outlets.getAdapter().getDropDownView(2, null, outlets)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.linlayBlackList).getVisibility()); // the seed blacklists no outlet
        assertEquals("true", MyPreferences.getStringValue(main, "loginstatus"));
        assertEquals("Kumar Logistics", MyPreferences.getStringValue(main, "businessName"));
        assertEquals("9876543210", MyPreferences.getStringValue(main, "mobilenumber"));
        assertEquals("9123456780", MyPreferences.getStringValue(main, "alternateContact"));
        // Loading dialogs of type SpotsDialog are also shown, so they are excluded and only the
        // update prompt ends the wait.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && !(d instanceof SpotsDialog)));
        AlertDialog update = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof SpotsDialog)).findFirst().get();
        assertTrue(shadowOf(update).getMessage().toString().startsWith("A new version 2.0 of E-Indent app"));
        // isShown also requires the dialog's window to be attached and visible.
        assertTrue(update.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void selectingAnOutletLoadsItsStatusBalanceAndPrices() {
        MainActivity main = signIn();
        // The first outlet's product ids arriving marks its data as loaded, so the notification
        // count read next belongs to that outlet.
        waitFor(() -> "[\"11\",\"12\",\"13\"]".equals(MyPreferences.getStringValue(main, "outletproductsids")));
        assertEquals("2", text(main, R.id.tvNotificationCount));
        tap(main, R.id.imgFuelIndent);
        // getNextStartedActivity consumes this start, so the null check further down sees only
        // starts made after it.
        assertEquals(IndentListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((Spinner) main.findViewById(R.id.spnSelectOutlet)).setSelection(2);
        // Selecting position 2 switches outlet; the balance changing shows that outlet's data has
        // loaded.
        waitFor(() -> "Cr 2,324.00".equals(text(main, R.id.mainpage_balance)));
        assertEquals("1", text(main, R.id.tvNotificationCount));
        assertEquals("2", MyPreferences.getStringValue(main, "outletid"));
        waitFor(() -> "[\"21\",\"22\"]".equals(MyPreferences.getStringValue(main, "outletproductsids")));
        assertEquals("[\"Petrol\",\"Diesel\"]", MyPreferences.getStringValue(main, "outletproducts"));
        tap(main, R.id.imgFuelIndent);
        assertEquals("City Petro Point accepts manual indents only.", ShadowToast.getTextOfLatestToast());
        // The manual-only outlet shows a toast instead of opening the indent list.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvMessage).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvFuelPrice).getVisibility());
        tap(main, R.id.tvFuelPrice);
        // Tapping the price label built a popup menu with one item per product.
        PopupMenu prices = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Petrol  -  \u20b9 103.10", prices.getMenu().getItem(0).getTitle().toString());
        assertEquals("Diesel  -  \u20b9 89.20", prices.getMenu().getItem(1).getTitle().toString());
    }

    @Test
    public void connectingAnOutletOnTheMap() {
        MainActivity main = signIn();
        // Granted before the menu click so the screen opens without a permission request; peek
        // leaves the recorded start for next to consume.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(main).clickMenuItem(R.id.menu_location);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        MapsActivity maps = next(main, MapsActivity.class);
        // The map view's first child is read as the outlet rows; four are expected once loaded.
        ViewGroup rows = (ViewGroup) ((ViewGroup) maps.findViewById(R.id.map)).getChildAt(0);
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("Green Energy Station\nOuter Ring Road, Marathahalli", ((TextView) rows.getChildAt(2)).getText().toString());
        rows.getChildAt(2).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to connect this outlet?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Outlet connected successfully");
        // The backend now offers to disconnect the outlet at index 2, so it counts as connected.
        assertEquals("disconnect", BackendServer.outlets().get(2).get("action"));
        // The rows are rebuilt after connecting; waiting for a new view at position 2 makes the
        // next click hit the refreshed row, whose dialog offers disconnect.
        View tapped = rows.getChildAt(2);
        waitFor(() -> rows.getChildCount() == 4 && rows.getChildAt(2) != tapped);
        rows.getChildAt(2).performClick();
        assertEquals("Do you want to disconnect this outlet?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void drawerItemsLubeIconAndKnowledgeCentre() {
        MainActivity main = signIn();
        // Items and screens are paired by index, and each tap's start is consumed before the next
        // tap.
        int[] items = {R.id.nav_indent_click, R.id.nav_vehicleslist_click, R.id.nav_addvehicle_click, R.id.nav_addDriver_text,
                R.id.nav_profile_click, R.id.nav_setting_text};
        Class<?>[] screens = {IndentListActivity.class, VehiclesListActivity.class, AddVehicleActivity.class,
                DriversListActivity.class, ProfileActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            tap(main, items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        tap(main, R.id.navKnowledgeCenter);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://app.dashboard.example/knowledge-center?user=credit-customer", web.getDataString());
        // This icon starts nothing and only shows a toast.
        tap(main, R.id.imgLubeIndent);
        assertEquals("This is feature is available only in Full version", ShadowToast.getTextOfLatestToast());
    }
}
