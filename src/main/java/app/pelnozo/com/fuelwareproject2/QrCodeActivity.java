/*
 * Renders the "vehiclenumber" extra as a 512 by 512 QR image with ZXing's QRCodeWriter, and shows
 * the number as text above or beside it.
 */
package app.pelnozo.com.fuelwareproject2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the "vehiclenumber" extra as a QR code, with the number under it.
 */
public class QrCodeActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        setTitle("Vehicle/Machine QR Code");
        setupBackNavigation(null);
        String vehicleNumber = getIntent().getStringExtra("vehiclenumber");
        ((TextView) findViewById(R.id.tvVehicleNumber)).setText(vehicleNumber);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(vehicleNumber, BarcodeFormat.QR_CODE, 512, 512);
            int width = matrix.getWidth();
            // The BitMatrix is flattened row by row into one ARGB array: index i maps to column i
            // % width and row i / width. With width 512, i = 1030 is column 6, row 2.
            int[] pixels = new int[width * matrix.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = matrix.get(i % width, i / width) ? Color.BLACK : Color.WHITE;
            }
            // createBitmap with a color array copies the pixels into an immutable bitmap of the
            // matrix's size.
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, matrix.getHeight(), Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.imgQrCode)).setImageBitmap(bitmap);
        } catch (WriterException e) {
            // If encoding fails, the number text is still shown and the image view keeps whatever
            // its layout gives it.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
