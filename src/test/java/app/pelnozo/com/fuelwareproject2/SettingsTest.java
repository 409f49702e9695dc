/*
 * Checks the settings screen's call-type option against the stub backend. One test picks a new
 * type in the dialog and expects the server, the label and a toast to agree. The other has the
 * server reject the session before the screen loads, then expects the progress dialog to close and
 * an error toast to appear.
 */
package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

public class SettingsTest extends AppTestBase {

    private static String callType(SettingsActivity settings) {
        return ((TextView) settings.findViewById(R.id.text_callType)).getText().toString();
    }

    @Test
    public void chosenCallTypeIsSavedAndShown() {
        MainActivity main = signIn();
        tap(main, R.id.nav_setting_text);
        SettingsActivity settings = next(main, SettingsActivity.class);
        // The label is filled only after the settings load, so the test waits for it before
        // opening the dialog.
        waitFor(() -> "OTP Type".equals(callType(settings)));
        tap(settings, R.id.lay_callType);
        // The choice dialog opens at once on the tap and its radio group starts on the saved type.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(R.id.radioOTPCall, ((RadioGroup) dialog.findViewById(R.id.radioCallGroup)).getCheckedRadioButtonId());
        dialog.findViewById(R.id.radioNoCall).performClick();
        dialog.findViewById(R.id.button_profile_save).performClick();
        waitFor(() -> "No OTP Type".equals(callType(settings)));
        // The server stores "none" for the No OTP Type choice.
        assertEquals("none", BackendServer.callType());
        assertEquals("Request has been changed to No OTP Type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedSettingsLoadClosesTheProgressDialog() {
        MainActivity main = signIn();
        BackendServer.reset(); // the server forgets the session, so the settings load is refused
        tap(main, R.id.nav_setting_text);
        next(main, SettingsActivity.class);
        // Read right after the activity starts, the latest dialog is the load's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing()); // times out while the refused load leaves it spinning
        // The error toast begins with the status code returned by the refused request.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("401"));
    }
}
