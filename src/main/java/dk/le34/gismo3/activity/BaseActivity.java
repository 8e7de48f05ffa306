package dk.le34.gismo3.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dk.le34.gismo3.ui.preference.PreferenceActivity;
import dk.le34.gismo3.utilities.PreferencesHelper;

/**
 * Common base of the app's activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Work that needs an activity, posted on the bus by views that have none; the activity that
     * subscribes runs it.
     */
    public static abstract class EventRunWithActivity {
        public abstract void run(AppCompatActivity activity);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
        }
    }

    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    protected String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Applies the orientation chosen in the settings.
     */
    protected void setDefaultOrientation() {
        if (PreferencesHelper.getOrientation() == PreferenceActivity.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Takes the focus from the focused view, so that a field being edited stores its value, and
     * hides the keyboard.
     */
    protected void clearFocus() {
        View focused = getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }
}
