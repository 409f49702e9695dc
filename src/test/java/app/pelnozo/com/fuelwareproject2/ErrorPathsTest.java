package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;
import stub.backend.BackendServer;

/** How the server's refusals reach the screens. */
public class ErrorPathsTest extends AppTestBase {

    @Test
    public void refusedTokenShowsEachScreensMessage() {
        MainActivity main = signIn();
        MyPreferences.setStringValue(main, Const.AUTHKEY, "Bearer expired");
        tap(main, R.id.nav_setting_text);
        SettingsActivity settings = next(main, SettingsActivity.class);
        waitForToast("401 Unauthorized");
        assertEquals("", ((TextView) settings.findViewById(R.id.text_callType)).getText().toString());
        tap(main, R.id.nav_indent_click);
        IndentListActivity indents = next(main, IndentListActivity.class);
        waitForToast(Const.ERROR_MSG);
        assertEquals("Pending Indents", indents.getTitle().toString());
        assertEquals(0, ((RecyclerView) indents.findViewById(R.id.recycler_view_pending_indent)).getAdapter().getItemCount());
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
        assertEquals("The mobile has already been taken.", ((EditText) form.findViewById(R.id.add_driverMobile)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.add_driverFirst)).getError());
        assertTrue(form.findViewById(R.id.btn_addDriver).isEnabled());
        assertFalse(form.isFinishing());
        assertEquals(3, BackendServer.drivers().size());
    }
}
