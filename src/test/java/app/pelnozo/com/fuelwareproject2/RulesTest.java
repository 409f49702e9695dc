/*
 * Plain Robolectric checks of the helpers the screens rely on, with no sign-in and no backend.
 * Input filters are tested on EditTexts inflated from the screens' own layouts, so the layout's
 * input type takes part in what a key may add. The other tests call MyUtils, GSTINValidator, model
 * getters, the two adapters and RxBus directly. They pin down edge inputs: null, malformed text,
 * rounding, the hint row, asynchronous filtering, and events published before anyone subscribes.
 */
package app.pelnozo.com.fuelwareproject2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pelnozo.com.fuelwareproject2.adapters.CustomAutoCompleteAdapter;
import app.pelnozo.com.fuelwareproject2.adapters.HintSpinnerAdapter;
import app.pelnozo.com.fuelwareproject2.model.AlertModel;
import app.pelnozo.com.fuelwareproject2.model.Transaction;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.GSTINValidator;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;
import io.reactivex.observers.TestObserver;

/** The rules the forms and lists rest on: input filters, conversions, validators, adapters, the event bus. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Layouts and adapter rows are inflated under R.style.AppTheme, so views resolve the app's
     * theme attributes as they do on the screens.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /** The form's own field (its layout's input type) with the filter the screen sets on it. */
    private EditText field(int layout, int id, InputFilter filter) {
        // Inflating with a null root keeps only the view tree; the test holds just the one field.
        EditText field = LayoutInflater.from(context).inflate(layout, null).findViewById(id);
        // setFilters replaces the whole array, so any filter declared in the layout is dropped and
        // only the given filter is tested.
        field.setFilters(new InputFilter[]{filter});
        return field;
    }

    /** Types the keys one at a time at the end of the field and returns what it holds then. */
    private static String keys(EditText field, String keys) {
        // Each appended character passes through the filter on its own, as a keystroke would, so a
        // refused key leaves the earlier ones in place.
        for (char c : keys.toCharArray()) {
            field.getText().append(String.valueOf(c));
        }
        return field.getText().toString();
    }

    @Test
    public void minMaxFilterRefusesKeysThatLeaveTheRange() {
        // AddIndentActivity's alert dialog: interval 1 to 90.
        EditText interval = field(R.layout.dialogof_indent_alert, R.id.etFuelingInterval, new MyUtils.InputFilterMinMax(1, 90));
        // A 0 alone is below 1 and is refused, leaving the field empty. With 91, the 9 fits but 91
        // is above 90, so the 1 is refused.
        assertEquals("", keys(interval, "0"));
        assertEquals("9", keys(interval, "91"));
        // Removes the 9, so the 45 that follows is typed into an empty field.
        interval.getText().delete(0, 1);
        assertEquals("45", keys(interval, "45"));
        // The fill quantity as an amount: 1 to 5E07, decimals allowed.
        EditText amount = field(R.layout.activity_add_indent, R.id.etFillQuantity, new MyUtils.InputFilterMinMax(Const.MIN_AMOUNT, Const.MAX_AMOUNT));
        assertEquals("1500.50", keys(amount, "1500.50"));
        // Starts at exactly the maximum of 5E07, which is kept. Adding a 0 would give 5E08, so
        // that key is refused.
        amount.setText("50000000");
        assertEquals("50000000", keys(amount, "0"));
    }

    @Test
    public void litreFilterLetsQuantitiesBelowOneBeTyped() {
        EditText litre = field(R.layout.activity_add_indent, R.id.etFillQuantity, new MyUtils.InputFilterMinMaxForLitre(Const.MIN_LITRE, Const.MAX_LITRE));
        // Unlike the plain filter, in-between text below one such as "0." and "0.0" is allowed. A
        // third decimal is refused ("0.001" stops at "0.00"), and so is a seventh whole digit. A
        // leading dot is refused, so ".5" leaves only "5".
        assertEquals("0.5", keys(litre, "0.5"));
        litre.setText("");
        assertEquals("0.01", keys(litre, "0.01"));
        litre.setText("");
        assertEquals("0.00", keys(litre, "0.001"));
        litre.setText("");
        assertEquals("500000", keys(litre, "5000000"));
        litre.setText("");
        assertEquals("5", keys(litre, ".5"));
    }

    @Test
    public void datesConvertBetweenServerAndAppPatterns() {
        // dateToString(from, to, text) parses with the first pattern and formats with the second.
        // The app date shows a two-digit year, and the app date-time shows a four-digit year with
        // no seconds.
        assertEquals("05, Mar 24", MyUtils.dateToString(Const.SERVER_DATE_FORMAT, Const.APP_DATE_FORMAT, "2024-03-05"));
        // The date field's text goes back to the server's form when a form is sent.
        assertEquals("2024-03-05", MyUtils.dateToString(Const.APP_DATE_FORMAT, Const.SERVER_DATE_FORMAT, "05, Mar 24"));
        assertEquals("05, Mar 2024 14:07", MyUtils.dateToString(Const.SERVER_DATETIME_FORMAT, Const.APP_DATETIME_FORMAT, "2024-03-05 14:07:00"));
        // Text that does not match the source pattern, and null, both come back as "" and do not
        // throw.
        assertEquals("", MyUtils.dateToString(Const.SERVER_DATE_FORMAT, Const.APP_DATE_FORMAT, "05/03/2024"));
        assertEquals("", MyUtils.dateToString(Const.SERVER_DATE_FORMAT, Const.APP_DATE_FORMAT, null));
    }

    @Test
    public void modelsShowTheirServerDateInTheAppPattern() {
        Gson gson = new Gson();
        // Gson fills the models from JSON keys: IndentModel and AlertModel read fill_date,
        // Transaction reads date, and all three format it through getFormattedFillDate.
        assertEquals("05, Mar 24", gson.fromJson("{\"fill_date\":\"2024-03-05\"}", IndentModel.class).getFormattedFillDate());
        assertEquals("05, Mar 24", gson.fromJson("{\"fill_date\":\"2024-03-05\"}", AlertModel.class).getFormattedFillDate());
        assertEquals("05, Mar 24", gson.fromJson("{\"date\":\"2024-03-05\"}", Transaction.class).getFormattedFillDate());
    }

    @Test
    public void numbersParseLeniently() {
        // Surrounding spaces are trimmed. A grouping comma is not understood and gives 0, as does
        // null. parseInteger does not truncate "12.5"; it returns 0.
        assertEquals(12.5f, MyUtils.parseFloat(" 12.5 "), 0f);
        assertEquals(0f, MyUtils.parseFloat("1,500"), 0f);
        assertEquals(0f, MyUtils.parseFloat(null), 0f);
        assertEquals(Integer.valueOf(42), MyUtils.parseInteger(" 42 "));
        assertEquals(Integer.valueOf(0), MyUtils.parseInteger("12.5"));
        assertEquals(Integer.valueOf(0), MyUtils.parseInteger(null));
    }

    @Test
    public void currencyShowsTheAmountToThePaisa() {
        // The amount follows the currency sign and a space. It is rounded to two places, so
        // "99.999" becomes 100.00. There are no grouping separators, and non-numeric text such as
        // "NA" gives 0.00.
        assertEquals("\u20b9 1500.00", MyUtils.formatCurrency("1500"));
        assertEquals("\u20b9 250000.35", MyUtils.formatCurrency("250000.35"));
        assertEquals("\u20b9 100.00", MyUtils.formatCurrency("99.999"));
        assertEquals("\u20b9 0.00", MyUtils.formatCurrency("NA"));
    }

    @Test
    public void titleCaseRaisesOnlyWordStarts() {
        // Only the first letter of each word is raised and the rest is left as typed. Repeated
        // spaces are kept, a slash starts a new word, and null gives "".
        assertEquals("Suresh Babu", MyUtils.toTitleCase("suresh babu"));
        assertEquals("McDonald  Road", MyUtils.toTitleCase("mcDonald  road"));
        assertEquals("Litre/Kg", MyUtils.toTitleCase("litre/Kg"));
        assertEquals("", MyUtils.toTitleCase(null));
    }

    @Test
    public void registrationIdentifiersAreChecked() {
        // An address with nothing after the @ fails, and so does null. A PAN with a digit where a
        // letter belongs, or one character short, fails.
        assertTrue(MyUtils.isValidEmail("ravi.kumar@example.com"));
        assertFalse(MyUtils.isValidEmail("ravi.kumar@"));
        assertFalse(MyUtils.isValidEmail(null));
        assertTrue(MyUtils.validatePAN("AAPFU0939F"));
        assertFalse(MyUtils.validatePAN("AAPF10939F"));
        assertFalse(MyUtils.validatePAN("AAPFU0939"));
        // The GSTIN must hold the given PAN after its first two characters. Case and a leading
        // space do not matter. Changing only the last character fails, so that character is
        // checked against the rest. A one-digit prefix fails.
        assertTrue(GSTINValidator.validGSTIN("27AAPFU0939F1ZV", "AAPFU0939F"));
        assertTrue(GSTINValidator.validGSTIN(" 29aagcb7383j1z4", "aagcb7383j"));
        assertFalse(GSTINValidator.validGSTIN("27AAPFU0939F1ZV", "AAGCB7383J"));
        assertFalse(GSTINValidator.validGSTIN("27AAPFU0939F1ZW", "AAPFU0939F"));
        assertFalse(GSTINValidator.validGSTIN("2AAPFU0939F1ZV", "AAPFU0939F"));
    }

    @Test
    public void hintSpinnerPutsTheHintBeforeTheItems() {
        // The wrapped adapter holds the real items; HintSpinnerAdapter adds a hint row in front of
        // them using its own row layout.
        ArrayAdapter<String> products = new ArrayAdapter<>(context, R.layout.dropdown_spinnerview, new ArrayList<>(Arrays.asList("Petrol", "Diesel")));
        HintSpinnerAdapter<String> adapter = new HintSpinnerAdapter<>(products, R.layout.product_spinneritems, context);
        FrameLayout parent = new FrameLayout(context);
        // The count is the items plus one for the hint. Position 0 holds a null item, shows
        // "Select Product" and is disabled, and real items move up one place, so Diesel sits at 2.
        assertEquals(3, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertEquals("Diesel", adapter.getItem(2));
        assertEquals("Select Product", ((TextView) adapter.getView(0, null, parent)).getText().toString());
        assertEquals("Diesel", ((TextView) adapter.getView(2, null, parent)).getText().toString());
        assertFalse(adapter.isEnabled(0));
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(adapter);
        // A new spinner selects position 0, so nothing is selected until a real item is chosen;
        // selection 1 is the first product.
        assertNull(spinner.getSelectedItem());
        spinner.setSelection(1);
        assertEquals("Petrol", spinner.getSelectedItem());
        // Adding to the wrapped adapter raises the wrapper's count, so the wrapper reads the
        // wrapped list each time.
        products.add("CNG");
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void autoCompleteFiltersOnTheLowerCasedText() {
        List<String> vehicles = Arrays.asList("KA01AB1234", "KA02CD5678", "DGSET01");
        List<String> asked = new ArrayList<>();
        // The listener does the work: getView binds each row's holder, and onPerformFiltering
        // returns the matches for a constraint.
        CustomAutoCompleteAdapter<String> adapter = new CustomAutoCompleteAdapter<>(context, vehicles, new CustomAutoCompleteAdapter.SearchAdapterListener<String>() {
            @Override
            public void getView(int position, CustomAutoCompleteAdapter.MCustomHolder holder, String item) {
                holder.itemName.setText(item);
            }

            @Override
            public List onPerformFiltering(String constraint) {
                asked.add(constraint);
                List<String> found = new ArrayList<>();
                for (String vehicle : vehicles) {
                    // The candidates are lower-cased because the constraint arrives lower-cased.
                    // "KA0" becomes "ka0" and matches the two KA entries.
                    if (vehicle.toLowerCase().startsWith(constraint)) {
                        found.add(vehicle);
                    }
                }
                return found;
            }
        });
        // Before any filtering, every item is shown.
        assertEquals(3, adapter.getCount());
        int[] published = {-1};
        // Filtering is asynchronous. The completion listener stores the published count, and it
        // starts at -1 because a real count can be 0; that way the wait knows when the result is
        // in.
        adapter.getFilter().filter("KA0", count -> published[0] = count);
        AppTestBase.waitFor(() -> published[0] >= 0);
        // The listener was asked once, with the lower-cased text.
        assertEquals(Arrays.asList("ka0"), asked);
        assertEquals(2, adapter.getCount());
        assertEquals("KA02CD5678", ((TextView) adapter.getView(1, null, new FrameLayout(context))).getText().toString());
        // refresh brings back the full list after a filter.
        adapter.refresh();
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void busDeliversOnlyLaterEventsOnTheirOwnChannel() {
        // getInstance always returns one shared bus. The test uses its own new RxBus so events
        // from other code cannot reach these observers.
        assertSame(RxBus.getInstance(), RxBus.getInstance());
        RxBus bus = new RxBus();
        Map<Object, Object> before = Map.of("ADD", "before");
        Map<Object, Object> after = Map.of("ADD", "after");
        // Published before anyone subscribes, this map is not replayed; the model observer
        // receives only the later one.
        bus.publish(before);
        TestObserver<Map<Object, Object>> models = bus.toObservable().test();
        TestObserver<Object> positions = bus.toPositionObservable().test();
        TestObserver<Object> reloads = bus.toReloadObservable().test();
        bus.publish(after);
        bus.publishPosition(3);
        bus.publishReload(0);
        // Each channel carries only its own kind of event, so models, positions and reloads each
        // hold exactly one value.
        models.assertValuesOnly(after);
        positions.assertValuesOnly(3);
        reloads.assertValuesOnly(0);
    }
}
