package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class EntryTest extends AppTestBase {

    @Test
    public void signInOpensTheDashboard() {
        MainActivity main = signIn();
        assertEquals("Dr 1,235.00", ((TextView) main.findViewById(R.id.mainpage_balance)).getText().toString());
    }
}
