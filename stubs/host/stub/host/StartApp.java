/*
 * The host's part, for trying the app here: Robolectric stands in for the Android device. It starts
 * the backend stand-in, launches LoginActivity, signs in with the seeded account and prints what
 * the dashboard then shows. Run it with the README's start command.
 */
package stub.host;

import android.widget.Spinner;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.AppTestBase;
import app.pelnozo.com.fuelwareproject2.MainActivity;
import app.pelnozo.com.fuelwareproject2.R;
import app.pelnozo.com.fuelwareproject2.modelclasses.OutletModel;

import org.junit.Test;

public class StartApp extends AppTestBase {

    @Test
    public void start() {
        MainActivity dashboard = signIn();
        System.out.println("== " + dashboard.getTitle());
        System.out.println(text(dashboard, R.id.mainpage_greetings));
        System.out.println("Signed in as " + text(dashboard, R.id.nav_username) + " <" + text(dashboard, R.id.nav_usermail) + ">");
        Spinner outlets = dashboard.findViewById(R.id.spnSelectOutlet);
        for (int i = 1; i < outlets.getCount(); i++) {
            System.out.println((i == outlets.getSelectedItemPosition() ? "* " : "  ") + "Outlet " + ((OutletModel) outlets.getItemAtPosition(i)).getName());
        }
        System.out.println(text(dashboard, R.id.mainpage_balancehint) + ": " + text(dashboard, R.id.mainpage_balance));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
