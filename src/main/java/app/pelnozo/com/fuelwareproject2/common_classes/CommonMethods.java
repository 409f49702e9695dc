/*
 * Holds a Context and uses it to show messages to the user, either as a long Toast or as a themed,
 * cancelable alert dialog with a single OK button.
 */
package app.pelnozo.com.fuelwareproject2.common_classes;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.R;

public class CommonMethods {

    public Context context;

    public CommonMethods(Context context) {
        this.context = context;
    }

    public void displayToast(String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showErrorMessage(String title, String errorMessage) {
        // The dialog is built on a ContextThemeWrapper so that popup_theme styles it. show() needs
        // a context that can host a window, such as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.popup_theme));
        builder.setTitle(title);
        builder.setMessage(errorMessage);
        builder.setPositiveButton("OK", null);
        builder.setCancelable(true);
        builder.create().show();
    }

}
