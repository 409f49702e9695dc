/*
 * Walks the pending-indent list and the screens it opens against BackendServer: searching, detail,
 * refreshing after a change made elsewhere, and deleting and editing a searched row. It also
 * raises an indent and then an alert, and raises prefilled indents from alert rows and expired
 * notification rows. The helpers at the bottom open the list, wait for a form's lists, filter
 * through the toolbar's search view and find laid-out rows. Each step reads the backend's records
 * through indent, so a change landing on the wrong indent is caught. One test runs under a
 * comma-decimal locale.
 */
package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import stub.backend.BackendServer;

/** Pending indents: the list, raising, editing, deleting and re-raising an indent. */
public class IndentTest extends AppTestBase {

    @Test
    public void pendingListCountsSearchesOpensDetailAndRefreshes() throws Exception {
        IndentListActivity list = openList();
        assertEquals("Pending Indents (2)", list.getTitle().toString());
        // IND-1002 comes first in the unfiltered list.
        assertEquals("IND-1002", text(row(list, R.id.recycler_view_pending_indent, 0), R.id.inumber));
        // The lower-case "ka01" still finds vehicle number KA01AB1234, leaving one row.
        search(list, "ka01", 1);
        View row = row(list, R.id.recycler_view_pending_indent, 0);
        assertEquals("IND-1001", text(row, R.id.inumber));
        row.performClick();
        IndentDetailActivity detail = next(list, IndentDetailActivity.class);
        assertEquals("KA01AB1234", ((TextView) detail.findViewById(R.id.tvVehicleNo)).getText().toString());
        // Another device deletes IND-1001; the refresh menu shows the server's list again.
        new OkHttpClient().newCall(new Request.Builder().url("https://backend.example/api/v1/outlet/credit-customer/1/indent/1")
                .header("Authorization", BackendServer.issueToken()).delete().build()).execute().close();
        // The delete above went over https with a token the backend issued, so the after-test
        // check on keyed requests still passes; the refresh item is then run through the toolbar
        // menu, as a tap would run it.
        menu(list).performIdentifierAction(R.id.action_refresh, 0);
        waitFor(() -> list.getTitle().toString().equals("Pending Indents (1)"));
        assertEquals("IND-1002", text(row(list, R.id.recycler_view_pending_indent, 0), R.id.inumber));
    }

    @Test
    public void deletingASearchedRowDeletesThatIndent() {
        IndentListActivity list = openList();
        search(list, "KA01", 1);
        row(list, R.id.recycler_view_pending_indent, 0).findViewById(R.id.deleteindent).performClick();
        // The dialog's confirm button carries the id button_profile_save.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_profile_save).performClick();
        waitForToast("Indent deleted successfully.");
        // Only the searched indent is marked deleted, so the filtered position was mapped to the
        // right record.
        assertEquals("deleted", indent("IND-1001").get("status"));
        assertEquals("pending", indent("IND-1002").get("status"));
        assertEquals("Pending Indents (1)", list.getTitle().toString());
        assertEquals("IND-1002", text(row(list, R.id.recycler_view_pending_indent, 0), R.id.inumber));
    }

    @Test
    public void raisedIndentJoinsServerAndListThenAlertIsCreated() {
        IndentListActivity list = openList();
        tap(list, R.id.fab);
        AddIndentActivity add = next(list, AddIndentActivity.class);
        waitForLists(add);
        tap(add, R.id.btnRaiseIndent);
        assertEquals("Vehicle/Machine Number is required", ((TextView) add.findViewById(R.id.tvAutoVehicleNumber)).getError());
        // The button stays enabled, showing that the empty vehicle stopped the raise before any
        // request.
        assertTrue("no request in flight", add.findViewById(R.id.btnRaiseIndent).isEnabled());
        type(add, R.id.tvAutoVehicleNumber, "KA03EF9012");
        ((Spinner) add.findViewById(R.id.spnProductType)).setSelection(1);
        ((Spinner) add.findViewById(R.id.spnFillType)).setSelection(1);
        // The quantity field becomes visible once the fill type changes; the wait lets that
        // happen.
        waitFor(() -> add.findViewById(R.id.etFillQuantity).getVisibility() == View.VISIBLE);
        type(add, R.id.etFillQuantity, "2500");
        tap(add, R.id.btnRaiseIndent);
        waitFor(() -> list.getTitle().toString().equals("Pending Indents (3)"));
        // IND-1007 is the number the reset backend gives the next indent, so each test that raises
        // one looks it up by that number.
        Map<String, Object> raised = indent("IND-1007");
        // The typed 2500 is sent as 2500.00.
        assertEquals("KA03EF9012 Petrol 2500.00 pending", raised.get("vehicle_number") + " " + raised.get("product") + " "
                + raised.get("amount") + " " + raised.get("status"));
        assertEquals("IND-1007", text(row(list, R.id.recycler_view_pending_indent, 0), R.id.inumber));
        // After the raise, the latest dialog is the prompt for creating an alert for the vehicle.
        Dialog alert = ShadowDialog.getLatestDialog();
        ((TextView) alert.findViewById(R.id.etFuelingInterval)).setText("7");
        alert.findViewById(R.id.button_profile_save).performClick();
        waitForToast("Alert added successfully.");
        // The new alert is read at index 3 of the backend's alerts.
        assertEquals("KA03EF9012 7", BackendServer.alerts().get(3).get("vehicle_number") + " "
                + BackendServer.alerts().get(3).get("filling_interval"));
    }

    @Test
    public void editFromSearchedListWritesPickedVehicleAndQuantityToThatRow() {
        IndentListActivity list = openList();
        search(list, "KA01", 1);
        row(list, R.id.recycler_view_pending_indent, 0).findViewById(R.id.editindent).performClick();
        EditIndentActivity edit = next(list, EditIndentActivity.class);
        AutoCompleteTextView vehicle = edit.findViewById(R.id.tvAutoVehicleNumber);
        // The form is filled once drivers load; a vehicle row in the adapter shows vehicles have loaded.
        waitFor(() -> "KA01AB1234".equals(vehicle.getText().toString()) && vehicle.getAdapter().getCount() > 0);
        // The field shows its dropdown only while it has focus.
        vehicle.requestFocus();
        vehicle.setText("KA02");
        waitFor(() -> ShadowListPopupWindow.getLatestListPopupWindow() != null
                && ShadowListPopupWindow.getLatestListPopupWindow().getListView().getChildCount() == 1);
        // Robolectric filters synchronously, so the framework's own completion text (Vehicle.toString())
        // would empty the dropdown before the click arrives; the pick is handed on as the dropdown hands it.
        ListView dropdown = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The listener gets the dropdown's first row at position 0, as a click on that row would
        // pass it.
        vehicle.getOnItemClickListener().onItemClick(dropdown, dropdown.getChildAt(0), 0, 0);
        type(edit, R.id.etFillQuantity, "6000");
        tap(edit, R.id.btnRaise);
        waitFor(edit::isFinishing);
        Map<String, Object> edited = indent("IND-1001");
        // The picked vehicle and the new quantity were saved to IND-1001, the indent that was
        // searched.
        assertEquals("KA02CD5678 6000.00", edited.get("vehicle_number") + " " + edited.get("amount"));
        assertEquals("IND-1002", text(row(list, R.id.recycler_view_pending_indent, 0), R.id.inumber));
        // In the full list IND-1001 stays at position 1, and its row shows the new values.
        View row = row(list, R.id.recycler_view_pending_indent, 1);
        assertEquals("IND-1001 KA02CD5678 \u20b9 6000.00", text(row, R.id.inumber) + " " + text(row, R.id.ivnumber) + " "
                + text(row, R.id.ifilltype));
    }

    @Test
    public void quantitiesKeepTheirPointUnderACommaLocale() {
        // The default locale is saved and restored in finally, so a failure here cannot leave
        // later tests under the German locale.
        Locale before = Locale.getDefault();
        // Under Locale.GERMANY Java formats decimals with a comma, so 5000.00 would become 5000,00
        // wherever an amount is formatted with the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // An indent's amount, left as the edit screen loads it, is sent unchanged.
            MainActivity main = signIn();
            tap(main, R.id.imgFuelIndent);
            IndentListActivity list = next(main, IndentListActivity.class);
            View row = row(list, R.id.recycler_view_pending_indent, 1);
            assertEquals("IND-1001", text(row, R.id.inumber));
            row.findViewById(R.id.editindent).performClick();
            EditIndentActivity edit = next(list, EditIndentActivity.class);
            AutoCompleteTextView vehicle = edit.findViewById(R.id.tvAutoVehicleNumber);
            waitFor(() -> "KA01AB1234".equals(vehicle.getText().toString()) && vehicle.getAdapter().getCount() > 0);
            // Raised unchanged, so the amount sent is the one the screen loaded.
            tap(edit, R.id.btnRaise);
            waitFor(edit::isFinishing);
            assertEquals("5000.00", indent("IND-1001").get("amount"));
            // An alert's amount, prefilled into a new indent, is sent unchanged.
            tap(main, R.id.imgFuelAlerts);
            TabbedActivity tabs = next(main, TabbedActivity.class);
            // The first alert row's raise icon opens a new indent prefilled from that alert.
            row(tabs, R.id.recycler_view, 0).findViewById(R.id.raise_alert_image).performClick();
            AddIndentActivity add = next(tabs, AddIndentActivity.class);
            waitForLists(add);
            tap(add, R.id.btnRaiseIndent);
            waitFor(add::isFinishing);
            // The new indent carries the alert's vehicle and amount, still with a point.
            assertEquals("KA01AB1234 5000.00", indent("IND-1007").get("vehicle_number") + " " + indent("IND-1007").get("amount"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void expiredNotificationReRaisesAsNewPendingIndent() {
        MainActivity main = signIn();
        tap(main, R.id.imgNotification);
        TabbedActivity tabs = next(main, TabbedActivity.class);
        // Row 3 of the notifications is an expired indent, which offers re-raising.
        View row = row(tabs, R.id.recycler_view_notification, 3);
        assertEquals("IND-1005 expired", text(row, R.id.notification_indentnum) + " " + text(row, R.id.notification_status));
        row.findViewById(R.id.imgReraiseIndent).performClick();
        AddIndentActivity add = next(tabs, AddIndentActivity.class);
        View form = add.findViewById(android.R.id.content);
        // The fields are already filled from the notification when the screen opens, before
        // waitForLists.
        assertEquals("KA03EF9012 Imran Khan 25.00", text(form, R.id.tvAutoVehicleNumber) + " " + text(form, R.id.tvAutoDriverName)
                + " " + text(form, R.id.etFillQuantity));
        waitForLists(add);
        tap(add, R.id.btnRaiseIndent);
        // The wait is on the backend's indent count reaching eight, which shows the raise arrived.
        waitFor(() -> BackendServer.indents().size() == 8);
        Map<String, Object> raised = indent("IND-1007");
        // The notification's quantity of 25.00 is sent as litres, with fill type litre.
        assertEquals("KA03EF9012 Imran Khan Petrol litre 25.00 pending", raised.get("vehicle_number") + " " + raised.get("driver")
                + " " + raised.get("product") + " " + raised.get("fill_type") + " " + raised.get("litre") + " " + raised.get("status"));
    }

    @Test
    public void alertRowRaisesPrefilledIndent() {
        MainActivity main = signIn();
        tap(main, R.id.imgFuelAlerts);
        TabbedActivity tabs = next(main, TabbedActivity.class);
        row(tabs, R.id.recycler_view, 0).findViewById(R.id.raise_alert_image).performClick();
        AddIndentActivity add = next(tabs, AddIndentActivity.class);
        View form = add.findViewById(android.R.id.content);
        // Vehicle, driver, product and amount all come from the first alert row.
        assertEquals("KA01AB1234 Suresh Babu Diesel 5000.00", text(form, R.id.tvAutoVehicleNumber) + " "
                + text(form, R.id.tvAutoDriverName) + " " + ((Spinner) form.findViewById(R.id.spnProductType)).getSelectedItem() + " "
                + text(form, R.id.etFillQuantity));
        waitForLists(add);
        tap(add, R.id.btnRaiseIndent);
        waitFor(add::isFinishing);
        Map<String, Object> raised = indent("IND-1007");
        // The alert's amount is sent with the amount fill type rather than as litres.
        assertEquals("KA01AB1234 Diesel amount 5000.00 pending", raised.get("vehicle_number") + " " + raised.get("product") + " "
                + raised.get("fill_type") + " " + raised.get("amount") + " " + raised.get("status"));
    }

    /** Opens the pending indents from the dashboard's fuel-indent icon, once they have loaded. */
    private static IndentListActivity openList() {
        MainActivity main = signIn();
        tap(main, R.id.imgFuelIndent);
        IndentListActivity list = next(main, IndentListActivity.class);
        // The title gains its count in parentheses once the indents have loaded.
        waitFor(() -> list.getTitle().toString().startsWith("Pending Indents ("));
        return list;
    }

    /** Waits until the form's vehicles and drivers have loaded (the typed names are checked against them). */
    private static void waitForLists(AddIndentActivity add) {
        // Four vehicles and three drivers are the counts the seeded backend gives.
        waitFor(() -> ((AutoCompleteTextView) add.findViewById(R.id.tvAutoVehicleNumber)).getAdapter().getCount() == 4
                && ((AutoCompleteTextView) add.findViewById(R.id.tvAutoDriverName)).getAdapter().getCount() == 3);
    }

    private static android.view.Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Types into the toolbar's search field and waits for the filtered rows. */
    private static void search(IndentListActivity list, String query, int rows) {
        ((SearchView) menu(list).findItem(R.id.action_search).getActionView()).setQuery(query, false);
        // Passing false to setQuery sets the text without submitting the query; the wait is then
        // on the filtered row count.
        RecyclerView recycler = list.findViewById(R.id.recycler_view_pending_indent);
        waitFor(() -> recycler.getAdapter().getItemCount() == rows);
    }

    /** The row at the position, once the list has laid it out. */
    private static View row(Activity activity, int recyclerId, int position) {
        // The recycler and its item count are checked first, since the list may not exist yet or
        // may not yet hold the position.
        waitFor(() -> activity.findViewById(recyclerId) != null
                && ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount() > position);
        RecyclerView recycler = activity.findViewById(recyclerId);
        // RecyclerView binds holders only for rows it lays out, so the row is scrolled into view
        // and its layout awaited.
        recycler.scrollToPosition(position);
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The stand-in's indent with this number. */
    private static Map<String, Object> indent(String number) {
        // Gives null when no indent has the number, so a caller reading a field from the result
        // then throws NullPointerException.
        return BackendServer.indents().stream().filter(i -> number.equals(i.get("indent_number"))).findFirst().orElse(null);
    }
}
