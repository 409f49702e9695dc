package app.pelnozo.com.fuelwareproject2.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.pelnozo.com.fuelwareproject2.R;

/**
 * Shows the alert-adding layout under the title "Testing Activity" and adds no behaviour of its
 * own beyond the base activity.
 */
public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alert);
        setTitle("Testing Activity");
    }
}
