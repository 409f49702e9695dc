/*
 * Shows one indent, received as a serialized IndentModel under the extra "indent_model", in
 * read-only text views, plus the bill photo when the indent has one. onCreate sets the layout,
 * binds the views through the no-argument findViewById helper, then fills them in setValues. That
 * order matters because setValues writes to the fields the helper assigns. Which of rate, quantity
 * and amount appear depends on the status and fill type.
 */
package app.pelnozo.com.fuelwareproject2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class NotificationDetailActivity extends SuperActivity {
    private IndentModel model;
    private TextView tvIndentNumber, tvStatus, tvVehicleNo, tvFuelingDate, tvProduct, tvFillType, tvRate, tvLitres, tvAmount;
    private ImageView imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Notification Details");
        setContentView(R.layout.activity_notification_detail);
        setupBackNavigation(null);
        // The no-argument helper overloads Activity.findViewById(int). It must run after
        // setContentView and before setValues.
        findViewById();
        // The extra must be present, since setValues dereferences model without a null check.
        model = (IndentModel) getIntent().getSerializableExtra("indent_model");
        setValues();
    }

    /**
     * Fill type must be non-null, as equals is called on it outside the try block. Later setText
     * calls override earlier ones: "litre" becomes toTitleCase("litre/Kg"), and the full-tank key
     * becomes Const.FULL_TANK_V.
     */
    private void setValues() {
        tvIndentNumber.setText(model.getIndent_number());
        tvStatus.setText(model.getStatus());
        tvVehicleNo.setText(model.getVehicle_number());
        tvFuelingDate.setText(model.getFormattedFillDate());
        tvProduct.setText(model.getProduct());
        tvFillType.setText(MyUtils.toTitleCase(model.getFill_type()));
        if (model.getFill_type().equals("litre")) {
            tvFillType.setText(MyUtils.toTitleCase(model.getFill_type() + "/Kg"));
        }
        if (model.getFill_type().equalsIgnoreCase(Const.FULL_TANK_K)) {
            tvFillType.setText(Const.FULL_TANK_V);
        }

        // A "filled" indent shows its actual rate, amount and quantity. Otherwise rate is NA: full
        // tank shows NA for both, "amount" shows only the amount, and any other type shows only
        // the quantity. Any exception is printed; views set before it keep their text and the rest
        // keep the layout's defaults.
        try {
            if (model.getStatus().equalsIgnoreCase("filled")) {
                tvRate.setText(MyUtils.formatCurrency(model.price));
                tvAmount.setText(MyUtils.formatCurrency(model.getAmount()));
                // The litre value is parsed by MyUtils.parseFloat, then " L/Kg" is appended.
                tvLitres.setText(MyUtils.parseFloat(model.getLitre()) + " L/Kg");
            } else {
                tvRate.setText("NA");
                if (model.getFill_type().equalsIgnoreCase(Const.FULL_TANK_K)) {
                    tvFillType.setText(Const.FULL_TANK_V);
                    tvLitres.setText("NA");
                    tvAmount.setText("NA");
                } else if (model.getFill_type().equalsIgnoreCase("amount")) {
                    tvLitres.setText("NA");
                    tvAmount.setText(MyUtils.formatCurrency(model.getAmount()));
                } else {
                    tvAmount.setText("NA");
                    tvLitres.setText(MyUtils.parseFloat(model.getLitre()) + " L/Kg");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hidden first so that a null or empty URL leaves no blank image area. Glide shows a
        // half-size thumbnail and the placeholder while loading, and caches both the source and
        // the resized image on disk.
        imageView.setVisibility(View.GONE);
        if (model.getSnap_bill_url() != null && !model.getSnap_bill_url().isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(model.getSnap_bill_url())
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.ic_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    private void findViewById() {
        tvIndentNumber = findViewById(R.id.tvIndentNumber);
        tvStatus = findViewById(R.id.tvStatus);
        tvVehicleNo = findViewById(R.id.tvVehicleNo);
        tvFuelingDate = findViewById(R.id.etFuelingDate);
        tvProduct = findViewById(R.id.tvProduct);
        tvFillType = findViewById(R.id.tvFillType);
        tvRate = findViewById(R.id.tvRate);
        tvLitres = findViewById(R.id.tvLitres);
        tvAmount = findViewById(R.id.tvAmount);
        imageView = findViewById(R.id.imageView);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
