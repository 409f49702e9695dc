/*
 * Common base for the app's activities. It offers helpers that screens call themselves:
 * setupBackNavigation for the up arrow, handlerNetworkError to turn a failed request's Throwable
 * into a toast, and hiding or showing the soft keyboard. It keeps no state of its own.
 */
package app.pelnozo.com.fuelwareproject2.activities;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MLog;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Base of the app's screens: back navigation in the action bar, request error messages and the
 * soft keyboard. Each screen handles android.R.id.home itself.
 */
public class SuperActivity extends AppCompatActivity {

    /**
     * Installs the toolbar as the action bar and shows its up arrow. With a null toolbar the
     * window's own action bar gets the arrow.
     */
    public void setupBackNavigation(Toolbar toolbar) {
        if (toolbar != null) {
            // Must be called after setContentView, since the toolbar comes from the inflated
            // layout.
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Tells the user why a request failed: the HTTP status and message, no connection for an
     * IOException, and a general message for anything else.
     */
    public void handlerNetworkError(Throwable error) {
        String message;
        if (error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            // Built from the status code and the reason phrase, for example "404 Not Found" when
            // the server sends that phrase.
            message = httpException.code() + " " + httpException.message();
        } else if (error instanceof IOException) {
            // Checked after HttpException. Any IOException, such as a timeout or a refused
            // connection, is reported as no internet.
            message = Const.NO_INTERNET_MSG;
        } else {
            message = Const.ERROR_MSG;
        }
        MLog.showToast(this, message);
    }

    public void hideSoftKeyboard() {
        // Also sets the window's soft input state to hidden, so the keyboard does not reappear by
        // itself when the window regains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Falls back to the decor view when nothing has focus, because hideSoftInputFromWindow
        // needs a window token.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        // Focus is requested first because showSoftInput acts on the view that has focus.
        // SHOW_IMPLICIT lets the system decline if the user did not ask for input.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
