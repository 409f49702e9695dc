/*
 * Captures the app type and version constants plus the device SDK level at construction; no
 * accessors exist.
 */
package app.pelnozo.com.fuelwareproject2.modelclasses;

import android.os.Build;

import app.pelnozo.com.fuelwareproject2.utils.Const;

public class VersionCheckModel {
private String app_type = Const.APP_TYPE;
private int app_version_code = Const.APP_SERVER_VERSION;
private int os_version = Build.VERSION.SDK_INT;
}
