/*
 * Drives the profile screen under Robolectric against the stub backend and checks that each edit
 * reaches both the server's stored record and the screen. Every test starts from openProfile,
 * which signs in through the inherited helpers and waits for the loaded user ID, so later reads
 * see server data and not layout defaults. Dialog edits are chained with tapForDialog, which waits
 * for each new form dialog after a click. OTPs are read back with BackendServer.lastOtp, so the
 * tests pass the same check a real user would. Each test ends by comparing the screen with
 * BackendServer.profile() or BackendServer.password().
 */
package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dmax.dialog.SpotsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

public class ProfileTest extends AppTestBase {

    /**
     * Goes from the signed-in main screen to the profile through the navigation entry. The profile
     * load is asynchronous, so tvUserID turning "101" is the signal that the views are filled;
     * callers then read the other fields without waiting.
     */
    private static ProfileActivity openProfile() {
        MainActivity main = signIn();
        tap(main, R.id.nav_profile_click);
        ProfileActivity profile = next(main, ProfileActivity.class);
        waitFor(() -> "101".equals(text(profile, R.id.tvUserID)));
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view and waits for the (non-progress) dialog that follows it. */
    private static Dialog tapForDialog(View view) {
        // Remembering the dialog that was latest before the click lets the wait tell a newly
        // opened dialog from one that was already showing.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The progress spinner is also a dialog and shows first while a request runs, so it is
            // skipped; without this the helper could return the spinner instead of the form.
            return d != before && d.isShowing() && !(d instanceof SpotsDialog);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void profileShowsTheServersDetails() {
        ProfileActivity profile = openProfile();
        assertEquals("Ravi Kumar", text(profile, R.id.tvFullName));
        assertEquals("Kumar Logistics", text(profile, R.id.tvBusinessName));
        assertEquals("Credit Customer", text(profile, R.id.tvUserRole));
        assertEquals("9876543210", text(profile, R.id.tvPrimaryNumber));
        assertEquals("ravi.kumar@example.com", text(profile, R.id.tvEmail));
        assertEquals("9123456780", text(profile, R.id.tvAlternateNumber));
        // the cached alternate number shows its delete icon
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imgDeleteAlternateNo).getVisibility());
    }

    @Test
    public void editedNameReachesServerAndProfile() {
        ProfileActivity profile = openProfile();
        shadowOf(profile).clickMenuItem(R.id.menu_edit);
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        // The edit form opens prefilled from the loaded profile, which the address field shows.
        assertEquals("12 MG Road, Bengaluru", ((EditText) edit.findViewById(R.id.etAddress)).getText().toString());
        // An empty first name is refused on the form itself: the error is read at once with no
        // wait, and the activity stays open for the next attempt.
        type(edit, R.id.etFirstName, "");
        shadowOf(edit).clickMenuItem(R.id.menu_check);
        assertEquals("Enter First Name", ((EditText) edit.findViewById(R.id.etFirstName)).getError().toString());
        type(edit, R.id.etFirstName, "Ravindra");
        type(edit, R.id.etLastName, "Rao");
        shadowOf(edit).clickMenuItem(R.id.menu_check);
        // The edit screen finishes only after a successful save, and the profile screen then has
        // to refresh its full name from the new first and last names.
        waitFor(edit::isFinishing);
        waitFor(() -> "Ravindra Rao".equals(text(profile, R.id.tvFullName)));
        assertEquals("Rao", BackendServer.profile().get("last_name"));
    }

    @Test
    public void primaryMobileChangesAfterBothOtps() {
        ProfileActivity profile = openProfile();
        // Changing the primary number takes two OTP rounds, first on the current number and then
        // on the new one.
        Dialog oldOtp = tapForDialog(profile.findViewById(R.id.edit_priMobile));
        type(oldOtp, R.id.text_actionOTP, "000000");
        oldOtp.findViewById(R.id.btn_dialog_continue).performClick();
        EditText otpField = oldOtp.findViewById(R.id.text_actionOTP);
        // A wrong code keeps the same dialog open, and the server's message arrives later as the
        // field error, hence the wait before reading it.
        waitFor(() -> otpField.getError() != null);
        assertEquals("The OTP is invalid or has expired.", otpField.getError().toString());
        type(oldOtp, R.id.text_actionOTP, BackendServer.lastOtp());
        Dialog newMobile = tapForDialog(oldOtp.findViewById(R.id.btn_dialog_continue));
        type(newMobile, R.id.text_newMobile, "9000000001");
        // Continuing with the new number issues a fresh OTP, so lastOtp on the next line returns
        // that code and not the one already used.
        Dialog newOtp = tapForDialog(newMobile.findViewById(R.id.btn_dialog_continue));
        type(newOtp, R.id.text_actionOTP, BackendServer.lastOtp());
        newOtp.findViewById(R.id.btn_dialog_continue).performClick();
        waitFor(() -> "9000000001".equals(text(profile, R.id.tvPrimaryNumber)));
        assertEquals("9000000001", BackendServer.profile().get("mobile"));
    }

    @Test
    public void emailChangesAfterOtp() {
        ProfileActivity profile = openProfile();
        // The email change needs one OTP round, entered after the new address.
        Dialog email = tapForDialog(profile.findViewById(R.id.edit_email));
        type(email, R.id.text_newEmail, "ravi@newmail.example");
        Dialog otp = tapForDialog(email.findViewById(R.id.btn_dialog_continue));
        type(otp, R.id.text_actionOTP, BackendServer.lastOtp());
        otp.findViewById(R.id.btn_dialog_continue).performClick();
        waitFor(() -> "ravi@newmail.example".equals(text(profile, R.id.tvEmail)));
        assertEquals("ravi@newmail.example", BackendServer.profile().get("email"));
    }

    @Test
    public void alternateNumberIsUpdatedThenDeleted() {
        ProfileActivity profile = openProfile();
        // Number and OTP go into the same dialog before it is submitted, so the test relies on the
        // OTP having been issued by the time the dialog shows.
        Dialog update = tapForDialog(profile.findViewById(R.id.imgEditAlternateNumber));
        type(update, R.id.etMobileNumber, "9111111111");
        type(update, R.id.text_actionOTP, BackendServer.lastOtp());
        update.findViewById(R.id.btn_dialog_continue).performClick();
        // The dialog closing marks a finished update, so the screen and server are checked
        // straight after without a further wait.
        waitFor(() -> !update.isShowing());
        assertEquals("9111111111", text(profile, R.id.tvAlternateNumber));
        assertEquals("9111111111", BackendServer.profile().get("contact"));
        Dialog delete = tapForDialog(profile.findViewById(R.id.imgDeleteAlternateNo));
        type(delete, R.id.text_actionOTP, BackendServer.lastOtp());
        delete.findViewById(R.id.btn_dialog_continue).performClick();
        waitFor(() -> !delete.isShowing());
        // After deletion the label is empty and the delete icon is GONE, and the server keeps an
        // empty string for contact.
        assertEquals("", text(profile, R.id.tvAlternateNumber));
        assertEquals(View.GONE, profile.findViewById(R.id.imgDeleteAlternateNo).getVisibility());
        assertEquals("", BackendServer.profile().get("contact"));
    }

    @Test
    public void passwordChangeRefusesMistakesThenChanges() {
        ProfileActivity profile = openProfile();
        // Checks run in a fixed order. Empty fields and a mismatched confirmation are refused
        // locally, so their toasts are read at once. The wrong current password is refused by the
        // server, so that toast is waited for. Only "demo123" lets the change through.
        tap(profile, R.id.imgEditPassword);
        ChangePasswordActivity change = next(profile, ChangePasswordActivity.class);
        tap(change, R.id.btnChangePassword);
        assertEquals("Please fill in all the password fields.", ShadowToast.getTextOfLatestToast());
        type(change, R.id.etCurrentPassword, "wrong123");
        type(change, R.id.etNewPassword, "fresh456");
        type(change, R.id.etConfirmPassword, "fresh457");
        tap(change, R.id.btnChangePassword);
        assertEquals("New password and confirm password do not match.", ShadowToast.getTextOfLatestToast());
        type(change, R.id.etConfirmPassword, "fresh456");
        tap(change, R.id.btnChangePassword);
        waitForToast("Current password is incorrect");
        type(change, R.id.etCurrentPassword, "demo123");
        tap(change, R.id.btnChangePassword);
        waitFor(change::isFinishing);
        assertEquals("fresh456", BackendServer.password());
    }
}
