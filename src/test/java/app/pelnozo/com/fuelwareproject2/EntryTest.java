/*
 * Covers how a user gets in and out: signing in with the seeded account, local and server
 * refusals, and a stored login status that skips the login screen. It also covers registering with
 * the one-time code the backend texts, and logging out. Tests check toasts, whether screens
 * finish, the next started screen, and the token and details kept in MyPreferences.
 */
package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyPreferences;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

public class EntryTest extends AppTestBase {

    @Test
    public void signInStoresTheTokenAndOpensTheDashboard() {
        MainActivity main = signIn();
        // The stored key is "Bearer " followed by 40 lowercase hex characters.
        assertTrue(MyPreferences.getStringValue(main, Const.AUTHKEY).matches("Bearer [0-9a-f]{40}"));
        assertEquals("Dr 1,235.00", ((TextView) main.findViewById(R.id.mainpage_balance)).getText().toString());
    }

    @Test
    public void signInRefusesAnEmptyPasswordAndShowsTheServersRefusal() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.etUsername, "demo");
        // With the password empty the form refuses locally, and the screen stays open.
        tap(login, R.id.btnLogin);
        assertEquals("Please enter username and password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(login, R.id.etPassword, "wrong-password");
        tap(login, R.id.btnLogin);
        waitForToast("Invalid username or password");
        assertFalse(login.isFinishing());
        // A refused sign-in leaves the stored key empty.
        assertEquals("", MyPreferences.getStringValue(login, Const.AUTHKEY));
    }

    @Test
    public void aStoredLoginStatusOpensTheDashboardDirectly() {
        // A token issued by the backend lets the dashboard's requests succeed once the login
        // screen hands over.
        MyPreferences.setStringValue(RuntimeEnvironment.getApplication(), Const.AUTHKEY, BackendServer.issueToken());
        MyPreferences.setStringValue(RuntimeEnvironment.getApplication(), "loginstatus", "true");
        LoginActivity login = open(LoginActivity.class, null);
        // The stored status makes the login screen finish as it opens and start the dashboard.
        assertTrue(login.isFinishing());
        MainActivity main = next(login, MainActivity.class);
        waitFor(() -> "Hello, Ravi Kumar".equals(((TextView) main.findViewById(R.id.mainpage_greetings)).getText().toString()));
    }

    @Test
    public void registerFromTheLoginScreenWithTheTextedOtp() {
        LoginActivity login = open(LoginActivity.class, null);
        tap(login, R.id.tvRegister);
        RegisterActivity register = next(login, RegisterActivity.class);
        tap(register, R.id.btn_register);
        assertEquals("Enter Business Name.", ((EditText) register.findViewById(R.id.etBusiness)).getError().toString());
        // No code was requested, since the form stopped at its first empty field.
        assertNull(BackendServer.lastOtp());

        type(register, R.id.etBusiness, "Shah Transport");
        type(register, R.id.add_ccFirst, "Anil");
        type(register, R.id.add_ccEmail, "anil@shah.example");
        type(register, R.id.add_ccMobile, "9988776655");
        type(register, R.id.etPANNo, "ABCDE1234F");
        type(register, R.id.add_ccAddress, "4 Ring Road, Mysuru");
        ((CheckBox) register.findViewById(R.id.checkBox)).setChecked(true);
        VehiclesTest.online(false);
        tap(register, R.id.btn_register);
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
        // After the offline refusal the button stays enabled for a retry.
        assertTrue(register.findViewById(R.id.btn_register).isEnabled());
        VehiclesTest.online(true);
        tap(register, R.id.btn_register);
        // The wait is for the dialog holding the code field, since another dialog can be the
        // latest before it appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_OTP) != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.text_OTP)).setText(BackendServer.lastOtp());
        // The code typed before this click is the one the backend last issued, as a user would
        // copy it from the text message.
        otp.findViewById(R.id.button_profile_save).performClick();
        waitForToast("You have been Registered Successfully");
        assertTrue(register.isFinishing());
        Map<String, Object> saved = BackendServer.registrations().get(0);
        assertEquals("anil@shah.example", saved.get("email"));
        assertEquals("9988776655", saved.get("mobile"));
    }

    @Test
    public void logoutClearsTheUserDetailsAndReturnsToSignIn() {
        MainActivity main = signIn();
        // Waiting for this last response means none is still pending when logout clears the
        // preferences.
        waitFor(() -> !MyPreferences.getStringValue(main, "outletproductsids").isEmpty()); // the dashboard's last request
        tap(main, R.id.nav_logout_text);
        assertTrue(main.isFinishing());
        // Logout empties the whole preferences file, not only the key.
        assertTrue(main.getSharedPreferences("userdetails", Context.MODE_PRIVATE).getAll().isEmpty());
        LoginActivity login = next(main, LoginActivity.class);
        assertFalse(login.isFinishing());
        // With the status cleared, the new login screen stays and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
