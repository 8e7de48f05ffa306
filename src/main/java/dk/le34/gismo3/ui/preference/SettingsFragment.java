/*
 * A preference screen built from one XML resource; newInstance simply constructs it, and onCreate
 * loads the preferences after the base setup.
 */
package dk.le34.gismo3.ui.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import dk.le34.gismo3.R;

public class SettingsFragment extends PreferenceFragment {

    static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        addPreferencesFromResource( R.xml.preference_new );
    }
}
