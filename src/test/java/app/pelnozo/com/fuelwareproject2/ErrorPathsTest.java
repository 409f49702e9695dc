/*
 * Signs in normally, then swaps the stored key for one the backend refuses, or submits data the
 * backend rejects. It checks where each screen shows the refusal: a toast with the server's text,
 * a fixed error message, or an error on the offending field. Screens are reached through the
 * drawer of the still-open dashboard.
 */
package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import stub.backend.BackendServer;

/** How the server's refusals reach the screens. */
public class ErrorPathsTest extends AppTestBase {

    @Test
    public void refusedTokenShowsEachScreensMessage() {
        MainActivity main = signIn();
        // Only requests made after this line carry the refused key; sign-in has already succeeded.
        MyPreferences.setStringValue(main, Const.AUTHKEY, "Bearer expired");
        tap(main, R.id.nav_setting_text);
        SettingsActivity settings = next(main, SettingsActivity.class);
        waitForToast("401 Unauthorized");
        // The field stays empty because the settings load was refused.
        assertEquals("", ((TextView) settings.findViewById(R.id.text_callType)).getText().toString());
        tap(main, R.id.nav_indent_click);
        IndentListActivity indents = next(main, IndentListActivity.class);
        waitForToast(Const.ERROR_MSG);
        // With the load refused, the title shows no count and the list stays empty.
        assertEquals("Pending Indents", indents.getTitle().toString());
        assertEquals(0, ((RecyclerView) indents.findViewById(R.id.recycler_view_pending_indent)).getAdapter().getItemCount());
    }

    @Test
    public void profileSavedBeforeAnyProfileLoadedShowsTheServersAnswer() {
        MainActivity main = signIn();
        waitFor(() -> !MyPreferences.getStringValue(main, "outletproductsids").isEmpty()); // the dashboard's last request
        MyPreferences.setStringValue(main, Const.AUTHKEY, "Bearer expired");
        // Clearing earlier toasts makes the counts below exact: one for the profile's load, a
        // second for the edit screen's own load and a third for the save.
        ShadowToast.reset();
        tap(main, R.id.nav_profile_click);
        ProfileActivity profile = next(main, ProfileActivity.class);
        waitForToast("Unauthenticated.");
        shadowOf(profile).clickMenuItem(R.id.menu_edit);
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        waitFor(() -> ShadowToast.shownToastCount() == 2); // its own load is refused too
        type(edit, R.id.etFirstName, "Ravindra");
        type(edit, R.id.etAddress, "12 MG Road, Bengaluru");
        type(edit, R.id.etPincode, "560001");
        shadowOf(edit).clickMenuItem(R.id.menu_check);
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Unauthenticated.", ShadowToast.getTextOfLatestToast());
        // The refused save leaves the edit screen open.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void fieldErrorFromServerShowsOnItsField() {
        MainActivity main = signIn();
        tap(main, R.id.nav_addDriver_text);
        DriversListActivity list = next(main, DriversListActivity.class);
        tap(list, R.id.add_vehicle);
        AddDriverActivity form = next(list, AddDriverActivity.class);
        type(form, R.id.add_driverFirst, "ravi");
        type(form, R.id.add_driverLast, "shankar");
        type(form, R.id.add_driverMobile, "9000000002"); // Manjunath Gowda's
        tap(form, R.id.btn_addDriver);
        waitForToast("The mobile has already been taken.");
        // The server's field error is put on the mobile field alone; the first-name field has
        // none.
        assertEquals("The mobile has already been taken.", ((EditText) form.findViewById(R.id.add_driverMobile)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.add_driverFirst)).getError());
        // The button is usable again, and the backend still holds three drivers.
        assertTrue(form.findViewById(R.id.btn_addDriver).isEnabled());
        assertFalse(form.isFinishing());
        assertEquals(3, BackendServer.drivers().size());
    }
}
