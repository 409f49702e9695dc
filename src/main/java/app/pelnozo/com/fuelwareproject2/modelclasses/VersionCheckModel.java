package app.pelnozo.com.fuelwareproject2.modelclasses;

import android.os.Build;

/**
 * Request body with a fixed app type and code, plus the device SDK level.
 */
public class VersionCheckModel {
private String app_type ="indent";
private int app_version_code =19;
private int os_version = Build.VERSION.SDK_INT;
}
