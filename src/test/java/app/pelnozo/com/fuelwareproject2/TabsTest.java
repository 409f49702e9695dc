/*
 * Drives the tabbed screen that the dashboard's alert, account and notification icons open,
 * against the backend stub, and checks both what the lists show and what BackendServer ends up
 * storing. Each test signs in through openTab, reaches a page's view with onPage, and reads rows
 * with column or row. These helpers wait on view state first, because pages, rows and toolbar
 * items appear only after the pager, the adapters and the fragments have done their work. Tests
 * that change the default locale restore it in finally, since Locale.setDefault is JVM-wide and
 * would leak into later tests.
 */
package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.tab_fragments.AlertFragment;
import app.pelnozo.com.fuelwareproject2.tab_fragments.NotificationFragment;
import app.pelnozo.com.fuelwareproject2.tab_fragments.TransactionsFragment;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import stub.backend.BackendServer;

/** The tabs the dashboard's icons open: alerts, account statement, notifications. */
public class TabsTest extends AppTestBase {

    /** Signs in, waits for the selected outlet's products, and taps a dashboard icon. */
    private TabbedActivity openTab(int icon) {
        MainActivity main = signIn();
        // The products preference is filled once the selected outlet has loaded; waiting for it
        // keeps the tap from opening the tabs before the dashboard knows its outlet.
        waitFor(() -> !MyPreferences.getStringValue(main, "outletproducts").isEmpty());
        tap(main, icon);
        return next(main, TabbedActivity.class);
    }

    /** A view of the tab page {@code page}, once the pager has laid the page out. */
    private static <V extends View> V onPage(TabbedActivity tabs, Class<? extends Fragment> page, int id) {
        // A ViewPager can hold a page's fragment without its view and drops the views of far
        // pages, so the wait is on a fragment of the class that has a view, not just on the
        // fragment existing.
        waitFor(() -> tabs.getSupportFragmentManager().getFragments().stream().anyMatch(f -> page.isInstance(f) && f.getView() != null));
        Fragment f = tabs.getSupportFragmentManager().getFragments().stream().filter(page::isInstance).findFirst().get();
        return f.getView().findViewById(id);
    }

    /** The texts of view {@code id} in the rows that the list shows on screen, once laid out. */
    private static List<String> column(RecyclerView list, int id) {
        // RecyclerView keeps rows that are animating out as children until the animation ends, and
        // it lays out adapter changes only on its next pass, so reading before all three settle
        // could return removed rows or miss new ones.
        waitFor(() -> !list.isLayoutRequested() && !list.hasPendingAdapterUpdates() && !list.getItemAnimator().isRunning());
        List<String> texts = new ArrayList<>();
        // Only attached children are read, that is the rows laid out on screen, not every adapter
        // item: after the credit filter, 10 items give a column of two texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must hold a TextView with this id; a row without one makes findViewById
            // return null and this line throw.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView list, int position) {
        // Nothing is scrolled here: a holder exists only for a laid-out position, so callers
        // scroll far rows into view first, as the statement and bill tests do.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until a form's vehicle and driver suggestions have loaded. */
    private static void waitForSuggestions(Activity form) {
        // Both autocomplete fields need an adapter with at least one entry; the vehicle and driver
        // lists fill after the form opens, so tests call this before typing or submitting.
        waitFor(() -> Stream.of(R.id.tvAutoVehicleNumber, R.id.tvAutoDriverName)
                .allMatch(id -> ((AutoCompleteTextView) form.findViewById(id)).getAdapter().getCount() > 0));
    }

    private static List<Object> alertVehicles() {
        // equals(1) compares with a boxed Integer, so an outlet_id stored as a Long or a String
        // would not match; the backend's order is kept, with new alerts last.
        return BackendServer.alerts().stream().filter(a -> a.get("outlet_id").equals(1))
                .map(a -> a.get("vehicle_number")).collect(Collectors.toList());
    }

    /** Taps an item of the toolbar's menu, as the tab on screen has filled it. */
    private static void tapMenu(TabbedActivity tabs, int id) {
        Menu menu = ((Toolbar) tabs.findViewById(R.id.toolbar)).getMenu();
        // Items exist only once the page has filled the menu, so firing at once could hit a
        // missing id; performIdentifierAction with flags 0 runs the item as a tap would.
        waitFor(() -> menu.findItem(id) != null);
        menu.performIdentifierAction(id, 0);
    }

    private static void search(TabbedActivity tabs, String text) {
        // The search action brings up the etTitle field, which is then typed into; typing an empty
        // string there later clears the search, as the delete test does.
        tapMenu(tabs, R.id.action_search_alert);
        type(tabs, R.id.etTitle, text);
    }

    // ------------------------------------------------------------------ alerts

    @Test
    public void alertsTabListsTheOutletsAlertsAndFindsThemByVehicle() {
        TabbedActivity tabs = openTab(R.id.imgFuelAlerts);
        RecyclerView alerts = onPage(tabs, AlertFragment.class, R.id.recycler_view);
        // Two rows, the count alertVehicles gives for outlet 1, must be in before the title and
        // rows are checked.
        waitFor(() -> alerts.getAdapter().getItemCount() == 2);
        assertEquals("Fuel Alerts", tabs.getTitle().toString());
        assertEquals(List.of("KA01AB1234", "KA02CD5678"), column(alerts, R.id.headingText));
        // Lower-case "ka02" finds "KA02CD5678", so the search ignores case, and only the matching
        // row stays.
        search(tabs, "ka02");
        assertEquals(List.of("KA02CD5678"), column(alerts, R.id.headingText));
    }

    @Test
    public void deletingAFoundAlertRemovesThatAlert() {
        TabbedActivity tabs = openTab(R.id.imgFuelAlerts);
        RecyclerView alerts = onPage(tabs, AlertFragment.class, R.id.recycler_view);
        waitFor(() -> alerts.getAdapter().getItemCount() == 2);
        search(tabs, "ka02");
        // With the search on, position 0 is KA02CD5678 rather than the first alert of the full
        // list, so this checks that deleting acts on the row found.
        row(alerts, 0).findViewById(R.id.delete_alert_image).performClick();
        // The delete icon opens a dialog, and its button_profile_save button confirms the
        // deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_profile_save).performClick();
        waitForToast("Alert deleted successfully.");
        assertEquals(List.of("KA01AB1234"), alertVehicles());
        // Clearing the search brings back the full list, which must also lack the deleted alert,
        // not just the filtered view.
        type(tabs, R.id.etTitle, "");
        assertEquals(List.of("KA01AB1234"), column(alerts, R.id.headingText));
    }

    @Test
    public void blacklistedOutletDisablesAddingAlerts() {
        MainActivity main = signIn();
        ((Spinner) main.findViewById(R.id.spnSelectOutlet)).setSelection(2); // City Petro Point, manual only
        // The balance text changes once the newly selected outlet's data is in; waiting for this
        // outlet's value keeps the tabs from opening with the previous outlet's state.
        waitFor(() -> "Cr 2,324.00".equals(((TextView) main.findViewById(R.id.mainpage_balance)).getText().toString()));
        tap(main, R.id.imgAccounts);
        TabbedActivity tabs = next(main, TabbedActivity.class);
        assertFalse(onPage(tabs, AlertFragment.class, R.id.fab).isEnabled());
    }

    @Test
    public void addedAlertIsSavedAndListedFirst() {
        TabbedActivity tabs = openTab(R.id.imgFuelAlerts);
        RecyclerView alerts = onPage(tabs, AlertFragment.class, R.id.recycler_view);
        waitFor(() -> alerts.getAdapter().getItemCount() == 2);
        onPage(tabs, AlertFragment.class, R.id.fab).performClick();
        AddAlertActivity add = next(tabs, AddAlertActivity.class);
        // The empty form must stop at validation: the error shows on the field, and the backend
        // still has two alerts.
        tap(add, R.id.submit_alert);
        assertEquals("Vehicle/Machine Number is required", ((TextView) add.findViewById(R.id.tvAutoVehicleNumber)).getError().toString());
        assertEquals(2, alertVehicles().size());
        waitForSuggestions(add);
        type(add, R.id.tvAutoVehicleNumber, "KA03EF9012");
        // LocalDate.toString gives the ISO form of the date twelve days from today, and
        // MyUtils.dateToString turns that Const.SERVER_DATE_FORMAT text into the field's
        // Const.APP_DATE_FORMAT text.
        type(add, R.id.etFuelingDate, MyUtils.dateToString(Const.SERVER_DATE_FORMAT, Const.APP_DATE_FORMAT, LocalDate.now().plusDays(12).toString()));
        type(add, R.id.etFuelingInterval, "15");
        ((Spinner) add.findViewById(R.id.spnFuelType)).setSelection(1);
        ((Spinner) add.findViewById(R.id.spnFillType)).setSelection(3);
        tap(add, R.id.submit_alert);
        // isFinishing turns true once the form closes after the submit, so the backend is read
        // only after that.
        waitFor(add::isFinishing);
        // The backend appends the new alert last, while the open list shows it first until the
        // reload below.
        assertEquals(List.of("KA01AB1234", "KA02CD5678", "KA03EF9012"), alertVehicles());
        assertEquals(List.of("KA03EF9012", "KA01AB1234", "KA02CD5678"), column(alerts, R.id.headingText));
        // Switching tabs reloads the list, sorted by remaining days as numbers: 12 comes last.
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        // Moving to page 1 and back to page 0 is what makes the alerts page load its list again.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // As text, "12" sorts before "3" and "8", so this order comes only from comparing the days
        // as numbers.
        waitFor(() -> List.of("3", "8", "12").equals(column(alerts, R.id.timeinterval)));
        assertEquals(List.of("KA01AB1234", "KA02CD5678", "KA03EF9012"), column(alerts, R.id.headingText));
    }

    @Test
    public void alertEditedFromASearchReplacesItsOwnRow() {
        TabbedActivity tabs = openTab(R.id.imgFuelAlerts);
        RecyclerView alerts = onPage(tabs, AlertFragment.class, R.id.recycler_view);
        waitFor(() -> alerts.getAdapter().getItemCount() == 2);
        search(tabs, "ka02");
        // Position 0 of the searched list is KA02CD5678, which sits at index 1 in the backend, so
        // the check below proves the edit went to the alert found and not to the first alert.
        row(alerts, 0).findViewById(R.id.edit_alert_image).performClick();
        EditAlertActivity edit = next(tabs, EditAlertActivity.class);
        waitForSuggestions(edit);
        type(edit, R.id.etFuelingInterval, "12");
        tap(edit, R.id.btnUpdate);
        waitFor(edit::isFinishing);
        Map<String, Object> edited = BackendServer.alerts().get(1);
        assertEquals(List.of("KA02CD5678", "12"), List.of(edited.get("vehicle_number"), edited.get("filling_interval")));
        // Back on the list, both rows keep their order and vehicles, so the edited alert replaced
        // its own row rather than the row at its searched position 0.
        assertEquals(List.of("KA01AB1234", "KA02CD5678"), column(alerts, R.id.headingText));
        assertEquals(List.of("3", "10"), column(alerts, R.id.timeinterval));
    }

    @Test
    public void alertQuantitiesKeepTheirPointUnderACommaLocale() {
        Locale before = Locale.getDefault();
        // In Locale.GERMANY the decimal separator is a comma, so a locale-dependent format would
        // turn 5000.00 into "5000,00" and 20.00 into "20,00".
        Locale.setDefault(Locale.GERMANY);
        try {
            // An alert's amount, left as the edit screen loads it, is sent unchanged.
            TabbedActivity tabs = openTab(R.id.imgFuelAlerts);
            RecyclerView alerts = onPage(tabs, AlertFragment.class, R.id.recycler_view);
            waitFor(() -> alerts.getAdapter().getItemCount() == 2);
            row(alerts, 0).findViewById(R.id.edit_alert_image).performClick();
            EditAlertActivity edit = next(tabs, EditAlertActivity.class);
            waitForSuggestions(edit);
            type(edit, R.id.etFuelingInterval, "9");
            tap(edit, R.id.btnUpdate);
            waitFor(edit::isFinishing);
            // Index 0 is KA01AB1234, the alert on row 0; its amount must come back exactly as
            // "5000.00".
            Map<String, Object> edited = BackendServer.alerts().get(0);
            assertEquals(List.of("KA01AB1234", "9", "5000.00"),
                    List.of(edited.get("vehicle_number"), edited.get("filling_interval"), edited.get("amount")));
            // An alert made for an indent keeps the indent's quantity in its locked field.
            Gson gson = new Gson();
            // A Gson round trip turns the backend's map for IND-1002 into the IndentModel the form
            // reads from INDENT_ITEM, without building the model field by field.
            IndentModel indent = gson.fromJson(gson.toJson(BackendServer.indents().stream()
                    .filter(i -> "IND-1002".equals(i.get("indent_number"))).findFirst().get()), IndentModel.class);
            // The add form is started directly with the CREATE_ALERT_FOR_INDENT and INDENT_ITEM
            // extras instead of being reached through a tapped screen.
            AddAlertActivity add = open(AddAlertActivity.class, new Intent(tabs, AddAlertActivity.class)
                    .putExtra("CREATE_ALERT_FOR_INDENT", true).putExtra("INDENT_ITEM", indent));
            waitForSuggestions(add);
            type(add, R.id.etFuelingInterval, "10");
            tap(add, R.id.submit_alert);
            waitFor(add::isFinishing);
            // The backend appends, so index 3 is the alert just added, after the three already
            // stored.
            Map<String, Object> added = BackendServer.alerts().get(3);
            // The litre value keeps the indent's quantity with a point, because the locked field
            // was never typed into.
            assertEquals(List.of("KA03EF9012", "litre", "20.00"),
                    List.of(added.get("vehicle_number"), added.get("fill_type"), added.get("litre")));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void alertSearchScreenFindsAlertsByFillType() {
        TabbedActivity tabs = openTab(R.id.imgFuelAlerts);
        // search_alert opens a separate search screen, unlike action_search_alert, which filters
        // the page in place.
        tapMenu(tabs, R.id.search_alert);
        AlertSearchActivity screen = next(tabs, AlertSearchActivity.class);
        RecyclerView alerts = screen.findViewById(R.id.recycler_view);
        // The screen's list has no adapter until its data arrives, so the null check comes first;
        // without it the condition would throw.
        waitFor(() -> alerts.getAdapter() != null && alerts.getAdapter().getItemCount() == 2);
        // The query "full" matches a fill type, not a vehicle number, and only KA02CD5678's alert
        // has that fill type.
        type(screen, R.id.search_alert_et_toolbar, "full");
        assertEquals(List.of("KA02CD5678"), column(alerts, R.id.headingText));
    }

    // ------------------------------------------------------------------ account statement

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void statementLoadsItsNextPageAtTheEndOfTheList() {
        TabbedActivity tabs = openTab(R.id.imgAccounts);
        RecyclerView rows = onPage(tabs, TransactionsFragment.class, R.id.recycler_view);
        // Twenty rows make up the first page of the statement.
        waitFor(() -> rows.getAdapter().getItemCount() == 20);
        assertEquals("Account", tabs.getTitle().toString());
        assertEquals("RCPT-5002", text(row(rows, 0), R.id.txn_indentno));
        // Showing the last of the 20 rows fetches the next page; the count going to 23 means that
        // page brought three rows.
        rows.scrollToPosition(19);
        waitFor(() -> rows.getAdapter().getItemCount() == 23);
        // Row 22, the last one, is scrolled into view first because row does not scroll.
        rows.scrollToPosition(22);
        assertEquals("(M) MAN-0319", text(row(rows, 22), R.id.txn_indentno));
    }

    @Test
    public void statementShowsCreditsOnlyAndFindsRowsBySearch() {
        TabbedActivity tabs = openTab(R.id.imgAccounts);
        RecyclerView rows = onPage(tabs, TransactionsFragment.class, R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 20);
        tapMenu(tabs, R.id.action_type_credit);
        // The count is read with no wait: the credit filter acts on the 20 rows already loaded and
        // keeps 10 of them.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals(List.of("RCPT-5002", "RCPT-5001"), column(rows, R.id.txn_indentno));
        tapMenu(tabs, R.id.action_search_transaction);
        // "ind-100" finds IND-1004, which the detail test shows as a debit, so the search looks
        // past the credit-only view.
        type(tabs, R.id.etTitle, "ind-100");
        waitFor(() -> List.of("(E) IND-1004", "(E) IND-1003").equals(column(rows, R.id.txn_indentno)));
    }

    @Test
    public void creditRowShowsItsRemarkAndARowOpensItsTransaction() {
        TabbedActivity tabs = openTab(R.id.imgAccounts);
        RecyclerView rows = onPage(tabs, TransactionsFragment.class, R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 20);
        // Row 0, RCPT-5002, is a credit with a remark; its icon shows the remark in an alert
        // dialog instead of opening the row.
        row(rows, 0).findViewById(R.id.imgRemark).performClick();
        assertEquals("Cheque 004512", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Row 1 is the IND-1004 debit, and tapping the row itself opens its detail screen.
        row(rows, 1).performClick();
        View detail = next(tabs, TransactionDetailActivity.class).getWindow().getDecorView();
        assertEquals("IND-1004", text(detail, R.id.detail_indent));
        assertEquals("KA01AB1234", text(detail, R.id.detail_vno));
        assertEquals("Debit Amount", text(detail, R.id.detail_hint_drcr));
        assertEquals("4000.00", text(detail, R.id.detail_drcr));
    }

    @Test
    public void statementFilterSavesCreditOnlyAndTheStatementReloadsWithIt() {
        TabbedActivity tabs = openTab(R.id.imgAccounts);
        RecyclerView rows = onPage(tabs, TransactionsFragment.class, R.id.recycler_view);
        waitFor(() -> rows.getAdapter().getItemCount() == 20);
        tapMenu(tabs, R.id.action_filter_transaction);
        // Robolectric records activities started for a result instead of running them, so the
        // filter screen is built here from the recorded intent, and its result is handed back by
        // hand below.
        ShadowActivity.IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        // setup takes the screen through create, start and resume, so its views are ready to tap.
        ActivityController<TransactionFilterActivity> filter = Robolectric.buildActivity(TransactionFilterActivity.class, started.intent).setup();
        ((RadioButton) filter.get().findViewById(R.id.radio_month)).performClick();
        Spinner months = filter.get().findViewById(R.id.sp_months);
        assertEquals(View.VISIBLE, months.getVisibility());
        assertEquals("January", months.getAdapter().getItem(1).toString());
        tap(filter.get(), R.id.checkBox1);
        type(filter.get(), R.id.customerid, "101");
        // The saved options are read only after the screen is paused, stopped and destroyed, which
        // stands in for leaving it with Back.
        filter.pause().stop().destroy(); // back to the statement
        SharedPreferences saved = tabs.getSharedPreferences("filteroptions", Context.MODE_PRIVATE);
        assertEquals("101", saved.getString("customerid", null));
        assertEquals("credit", saved.getString("credit", null));
        assertFalse(saved.contains("debit"));
        // The result is RESULT_CANCELED with no data, yet the statement still reloads with the
        // saved filter, so the reload does not depend on the returned intent.
        shadowOf(tabs).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // Eleven rows come back, against 20 unfiltered, and the visible ones are all receipts.
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
        assertEquals(List.of("Receipt Number", "Receipt Number"), column(rows, R.id.tvIndentNumberLabel));
    }

    // ------------------------------------------------------------------ notifications

    @Test
    public void recreatedTabsLoadThePagesOnScreen() {
        TabbedActivity tabs = openTab(R.id.imgNotification);
        RecyclerView rows = onPage(tabs, NotificationFragment.class, R.id.recycler_view_notification);
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        // recreate builds a new activity, as on rotation; the restored page must fetch its rows
        // again, so the new list is waited on in its own right.
        TabbedActivity rotated = recreate(tabs);
        RecyclerView restored = onPage(rotated, NotificationFragment.class, R.id.recycler_view_notification);
        waitFor(() -> restored.getAdapter().getItemCount() == 6);
    }

    /** Taps the item titled {@code title} in the popup menu that is on screen. */
    private static void tapPopupItem(String title) {
        // Each shown window, the popup included, is a root in WindowManagerGlobal; the last name
        // is taken as the newest window, the popup just opened.
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        View view = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
        // The loop descends through first children until it reaches a ListView; each level on the
        // way must be a ViewGroup or the cast throws, and a list that is off the first-child path
        // is never reached.
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        ListView items = (ListView) view;
        // Every item with this title is clicked, since there is no break, and a title that matches
        // nothing clicks nothing without failing.
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getTitle().equals(title)) {
                items.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void notificationsFilterByStatusAndARowOpensItsDetails() {
        TabbedActivity tabs = openTab(R.id.imgNotification);
        RecyclerView rows = onPage(tabs, NotificationFragment.class, R.id.recycler_view_notification);
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        assertEquals("Notifications", tabs.getTitle().toString());
        tapMenu(tabs, R.id.action_filter);
        tapPopupItem("Filled");
        assertEquals(List.of("IND-1004", "IND-1003"), column(rows, R.id.notification_indentnum));
        // Row 0 of the filtered list is IND-1004; the detail shows that row's own status and
        // litres, so the tap opened the filtered row, not row 0 of all six.
        row(rows, 0).performClick();
        View detail = next(tabs, NotificationDetailActivity.class).getWindow().getDecorView();
        assertEquals("IND-1004", text(detail, R.id.tvIndentNumber));
        assertEquals("filled", text(detail, R.id.tvStatus));
        assertEquals("44.97 L/Kg", text(detail, R.id.tvLitres));
    }

    @Test
    public void filledNotificationPreviewsItsBill() {
        TabbedActivity tabs = openTab(R.id.imgNotification);
        RecyclerView rows = onPage(tabs, NotificationFragment.class, R.id.recycler_view_notification);
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        // Row 5 is the sixth and last notification; it is scrolled to first because row does not
        // scroll.
        rows.scrollToPosition(5);
        View attach = row(rows, 5).findViewById(R.id.imgAttach);
        assertEquals(View.VISIBLE, attach.getVisibility());
        attach.performClick();
        ImageView bill = ShadowDialog.getLatestDialog().findViewById(R.id.imageView);
        waitFor(() -> bill.getDrawable().getIntrinsicHeight() == 160); // the bill image, over the placeholder
    }

    @Test
    public void notificationFoundBySearchIsDeleted() {
        TabbedActivity tabs = openTab(R.id.imgNotification);
        tapMenu(tabs, R.id.search_notification);
        SearchNotificationActivity search = next(tabs, SearchNotificationActivity.class);
        RecyclerView rows = search.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        type(search, R.id.search_alert_et_toolbar, "ka02");
        // Two of the six notifications match "ka02", in this order.
        waitFor(() -> List.of("IND-1006", "IND-1003").equals(column(rows, R.id.notification_indentnum)));
        // Position 1 is IND-1003, the second match, and it is deleted with no confirmation tapped.
        row(rows, 1).findViewById(R.id.linlayDelete).performClick();
        // Five is the six minus the deleted one, so after a delete the screen lists every
        // remaining notification, not only the search matches.
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        // IND-1003 is gone from the backend's indents, and the others keep their order.
        assertEquals(List.of("IND-1001", "IND-1002", "IND-1004", "IND-1005", "IND-1006", "IND-2001"),
                BackendServer.indents().stream().map(i -> i.get("indent_number")).collect(Collectors.toList()));
        assertEquals(List.of("IND-1002", "IND-1001", "IND-1006"), column(rows, R.id.notification_indentnum));
    }
}
