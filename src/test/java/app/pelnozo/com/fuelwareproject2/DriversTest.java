/*
 * Opens the drivers list from the drawer through VehiclesTest's helpers and works it against the
 * backend. It deletes and edits a driver found by search, and adds one after a local check and an
 * offline attempt. Each test waits for the three seeded drivers before acting. It checks both the
 * list's rows and title count and the backend's records, so a change applied to the wrong row, or
 * never sent, is caught.
 */
package app.pelnozo.com.fuelwareproject2;

import static app.pelnozo.com.fuelwareproject2.VehiclesTest.confirmDelete;
import static app.pelnozo.com.fuelwareproject2.VehiclesTest.error;
import static app.pelnozo.com.fuelwareproject2.VehiclesTest.fromDrawer;
import static app.pelnozo.com.fuelwareproject2.VehiclesTest.online;
import static app.pelnozo.com.fuelwareproject2.VehiclesTest.row;
import static app.pelnozo.com.fuelwareproject2.VehiclesTest.search;
import static app.pelnozo.com.fuelwareproject2.VehiclesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

public class DriversTest extends AppTestBase {

    @Test
    public void deleteWhileSearchingRemovesTheFoundDriver() {
        DriversListActivity list = fromDrawer(R.id.nav_addDriver_text, DriversListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view_vehicleList);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("Your Drivers/Rep (3)", list.getTitle().toString());
        search(list, "imran");
        // The search leaves one row, so position 0 in the filtered list is not position 0 in the
        // full list.
        assertEquals(1, rows.getAdapter().getItemCount());
        confirmDelete(row(rows, 0, R.id.list_driverDelete));
        waitForToast("Driver/Representative deleted successfully.");
        // The title count and the remaining rows show that the found driver, not the first one
        // listed, was removed.
        assertEquals("Your Drivers/Rep (2)", list.getTitle().toString());
        assertEquals("Suresh Babu", text(row(rows, 0, R.id.list_driverName)));
        assertEquals("Manjunath Gowda", text(row(rows, 1, R.id.list_driverName)));
        assertFalse(BackendServer.drivers().stream().anyMatch(d -> d.get("full_name").equals("Imran Khan")));
    }

    @Test
    public void addedDriverJoinsTheList() {
        DriversListActivity list = fromDrawer(R.id.nav_addDriver_text, DriversListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view_vehicleList);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        tap(list, R.id.add_vehicle);
        AddDriverActivity add = next(list, AddDriverActivity.class);
        type(add, R.id.add_driverFirst, "ramesh");
        type(add, R.id.add_driverLast, "rao");
        type(add, R.id.add_driverMobile, "98765");
        tap(add, R.id.btn_addDriver);
        // The short number is refused on the form; the backend still holds three drivers, so
        // nothing was sent.
        assertEquals("Enter Valid Mobile Number.", error(add, R.id.add_driverMobile));
        assertEquals(3, BackendServer.drivers().size());
        type(add, R.id.add_driverMobile, "9876501234");
        online(false);
        tap(add, R.id.btn_addDriver);
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        // The button stays enabled after the offline refusal, so the same form can be submitted
        // again.
        assertTrue(add.findViewById(R.id.btn_addDriver).isEnabled());
        online(true);
        tap(add, R.id.btn_addDriver);
        // Names typed in lower case come back capitalised in the message and in the list.
        waitForToast("Driver/Representative 'Ramesh Rao' added successfully.");
        // The new driver appears at the top of the list, while the backend appends it at index 3.
        assertEquals("Ramesh Rao", text(row(rows, 0, R.id.list_driverName)));
        assertEquals("Your Drivers/Rep (4)", list.getTitle().toString());
        assertEquals("9876501234", BackendServer.drivers().get(3).get("mobile"));
    }

    @Test
    public void editWhileSearchingUpdatesTheFoundDriversRow() {
        DriversListActivity list = fromDrawer(R.id.nav_addDriver_text, DriversListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view_vehicleList);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        search(list, "manj");
        row(rows, 0, R.id.list_driverEdit).performClick();
        EditDriverActivity edit = next(list, EditDriverActivity.class);
        assertEquals("Manjunath", text(edit.findViewById(R.id.add_driverFirst)));
        type(edit, R.id.add_driverLast, "");
        tap(edit, R.id.btn_addDriver);
        assertEquals("Enter Last Name.", error(edit, R.id.add_driverLast));
        type(edit, R.id.add_driverLast, "shetty");
        tap(edit, R.id.btn_addDriver);
        waitForToast("Driver/Representative updated successfully.");
        // The full list shows again, and the edit must land on the driver's own position 1 rather
        // than position 0, where the search showed it.
        waitFor(() -> "Manjunath Shetty".equals(text(row(rows, 1, R.id.list_driverName))));
        assertEquals("Suresh Babu", text(row(rows, 0, R.id.list_driverName)));
        assertEquals("Shetty", BackendServer.drivers().get(1).get("last_name"));
    }
}
