/*
 * Shows a read-only view of one indent passed in the intent as a serialized IndentModel. onCreate
 * binds the views and then setValues formats each field. Driver fields show "-" when empty. The
 * fill type decides whether litres, amount or neither is shown, and the other displays "NA".
 */
package app.pelnozo.com.fuelwareproject2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

public class IndentDetailActivity extends SuperActivity
{
    private TextView tvIndentNumber, tvFuelingDate, tvIndentDate, tvVehicleNo, tvDriverName, tvDriverMobile,tvProduct, tvFillType, tvLitres, tvAmount, tvStatus;
    private IndentModel indent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Indent Detail");
        setContentView(R.layout.activity_indent_detail);
        setupBackNavigation(null);
        // Binds the view fields; this must come after setContentView, because the lookups search
        // that layout.
        findViewById();

        // The "indent_model" extra must be present, since setValues dereferences indent without a
        // null check.
        indent = (IndentModel) getIntent().getSerializableExtra("indent_model");

        setValues();
    }

    /**
     * Writes the indent into the views. The fill type must be non-null, because it is compared
     * outside the try block.
     */
    private void setValues() {
        tvIndentNumber.setText(indent.getIndent_number());
        tvFuelingDate.setText(indent.getFormattedFillDate());
        tvIndentDate.setText(MyUtils.dateToString(Const.SERVER_DATE_FORMAT, Const.APP_DATE_FORMAT, indent.getDate_of_indent()));
        tvVehicleNo.setText(indent.getVehicle_number());
        tvProduct.setText((indent.getProduct()));
        tvFillType.setText(indent.getFill_type());
        // A "litre" fill type is shown as a title-cased "litre/Kg" label.
        if(indent.getFill_type().equals("litre")) {
            tvFillType.setText(MyUtils.toTitleCase(indent.getFill_type()+"/Kg"));
        }
        tvStatus.setText(indent.getStatus());
        if (indent.getDriver() != null && !indent.getDriver().isEmpty()) {
            tvDriverName.setText(MyUtils.toTitleCase(indent.getDriver()));
        } else {
            tvDriverName.setText("-");
        }
        if (indent.getDriver_mobile() != null && !indent.getDriver_mobile().isEmpty()) {
            tvDriverMobile.setText(indent.getDriver_mobile());
        } else {
            tvDriverMobile.setText("-");
        }
        try {
            // A full-tank fill type replaces the label set above with Const.FULL_TANK_V and shows
            // "NA" for both quantities.
            if (indent.getFill_type().equalsIgnoreCase(Const.FULL_TANK_K)) {
                tvFillType.setText(Const.FULL_TANK_V);
                tvLitres.setText("NA");
                tvAmount.setText("NA");
            } else if (indent.getFill_type().equalsIgnoreCase("amount")) {
                tvAmount.setText(MyUtils.formatCurrency(indent.getAmount()));
                tvLitres.setText("NA");
            } else {
                // Litre text is shown with two decimals and a unit, e.g. "12.5" becomes "12.50
                // L/Kg". A value that does not parse is logged, and the litres and amount views
                // keep their layout text.
                double dLitre = Double.parseDouble(indent.getLitre());
                tvLitres.setText(String.format("%.2f", dLitre) + " L/Kg");
                tvAmount.setText("NA");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A no-argument helper whose name matches the Activity's findViewById(int); it looks up each
     * TextView once.
     */
    private void findViewById() {
        tvIndentNumber = (TextView)findViewById(R.id.tvIndentNumber);
        tvFuelingDate = (TextView) findViewById(R.id.etFuelingDate);
        tvIndentDate = (TextView)findViewById(R.id.tvIndentDate);
        tvVehicleNo = (TextView)findViewById(R.id.tvVehicleNo);
        tvDriverName = (TextView)findViewById(R.id.tvDriverName);
        tvDriverMobile = (TextView)findViewById(R.id.tvDriverMobile);
        tvProduct=(TextView)findViewById(R.id.tvProduct);
        tvFillType = (TextView) findViewById(R.id.tvFillType);
        tvLitres = (TextView) findViewById(R.id.tvLitres);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvStatus =(TextView)findViewById(R.id.tvStatus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
