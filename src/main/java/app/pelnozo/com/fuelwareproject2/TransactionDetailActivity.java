/*
 * Displays one Transaction passed in the launching intent under the key "account_model". Its
 * indent, receipt, date, vehicle, driver, product and amount go into text fields, and its bill
 * photo goes into a zoomable TouchImageView. onCreate binds the views, applies Quicksand medium to
 * the values and Quicksand regular to the labels, sets up the toolbar's up button and then fills
 * the fields. Up finishes the activity.
 */
package app.pelnozo.com.fuelwareproject2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.model.Transaction;
import app.pelnozo.com.fuelwareproject2.utils.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Shows one transaction's details, with its bill image (zoomable) over a placeholder.
 */
public class TransactionDetailActivity extends AppCompatActivity {
  private TouchImageView imageView;
    TextView indentno,datehint,date,invoicenum, invoicenumhint, vehicleno, drivername, product, crdramount, indentno_hint, producthint, drivernamehint, vehiclenumhint, crdrhint;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions_detail);

        indentno = findViewById(R.id.detail_indent);
        indentno_hint = findViewById(R.id.detail_indenthint);
        datehint = findViewById(R.id.detail_date_hint);
        date = findViewById(R.id.detail_date);
        invoicenumhint = findViewById(R.id.invoicenum_hint);
        invoicenum = findViewById(R.id.invoice_num);;
        vehiclenumhint = findViewById(R.id.detail_hint_vno);
        vehicleno = findViewById(R.id.detail_vno);
        drivernamehint = findViewById(R.id.detail_hint_driver);
        drivername = findViewById(R.id.detail_driver);
        producthint = findViewById(R.id.detail_hint_product);
        product = findViewById(R.id.detail_product);
        crdrhint = findViewById(R.id.detail_hint_drcr);
        crdramount = findViewById(R.id.detail_drcr);
        imageView = findViewById(R.id.imageView);

                // Fonts are loaded from the app's assets by file name, so these names must match
                // files there.
                Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Medium.ttf");
                Typeface typeface1 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.ttf");
                Typeface typeface2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Light.ttf");

                indentno.setTypeface(typeface);
                date.setTypeface(typeface);
                invoicenum.setTypeface(typeface);
                vehicleno.setTypeface(typeface);
                drivername.setTypeface(typeface);
                product.setTypeface(typeface);
                crdramount.setTypeface(typeface);

                producthint.setTypeface(typeface1);
                drivernamehint.setTypeface(typeface1);
                vehiclenumhint.setTypeface(typeface1);
                invoicenumhint.setTypeface(typeface1);
                crdrhint.setTypeface(typeface1);
                indentno_hint.setTypeface(typeface1);
                datehint.setTypeface(typeface1);

        Toolbar toolbar = findViewById(R.id.invoice_toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() !=null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The placeholder shows first and stays when the transaction has no bill URL; zoom goes up
        // to ten times.
        imageView.setImageResource(R.drawable.ic_placeholder);
        imageView.setMaxZoom(10);

        // Shows the Transaction that the statement row passed.
        Transaction rec = (Transaction) getIntent().getSerializableExtra("account_model");
        // rec must be non-null here, since each line below calls a getter on it.
        indentno.setText(rec.getIndentNum());
        invoicenum.setText(rec.getReceipt_number());
        date.setText(rec.getFormattedFillDate());
        vehicleno.setText(rec.getVehicleNum());
        drivername.setText(rec.getDriver());
        product.setText(rec.getProduct());
        // The type is compared ignoring case, so "credit" in any casing labels the amount as
        // credit. Every other type value is labelled as debit. getType must not return null here.
        crdrhint.setText(rec.getType().equalsIgnoreCase("credit") ? "Credit Amount" : "Debit Amount");
        crdramount.setText(rec.getAmount());
        // Only a non-null, non-empty URL is loaded.
        if (rec.getSnap_bill_url() != null && !rec.getSnap_bill_url().isEmpty()) {
            // Glide first shows a thumbnail at half size and keeps the placeholder until the image
            // arrives. DiskCacheStrategy.ALL caches both the fetched and the resized images on
            // disk.
            Glide.with(this).load(rec.getSnap_bill_url()).thumbnail(0.5f).placeholder(R.drawable.ic_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up closes the screen and returns to the caller; the item still passes to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home){
            finish();

        }
        return super.onOptionsItemSelected(item);
    }
}
