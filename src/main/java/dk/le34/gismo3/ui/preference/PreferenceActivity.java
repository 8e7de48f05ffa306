/*
 * Shows the settings screen. It inflates a layout holding a header and a fragment slot, binds the
 * header view and installs it as the action bar with the settings title, then places a settings
 * fragment into the slot.
 */
package dk.le34.gismo3.ui.preference;

import android.os.Bundle;
import android.view.Surface;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.R;
import dk.le34.gismo3.activity.BaseActivity;

public class PreferenceActivity extends BaseActivity {
    public static final int ORIENTATION_PORTRAIT = Surface.ROTATION_0;
    public static final int ORIENTATION_LANDSCAPE = Surface.ROTATION_90;

    @BindView(R.id.gismo_header)
    protected GismoHeaderView gismoHeaderView;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.fragment_only_activity );

        // Binding must follow setContentView, since the header is looked up among the window's
        // views.
        ButterKnife.bind( this );
        gismoHeaderView.installAsActionBar( this );
        gismoHeaderView.setHeaderText( R.string.settings_activity_label );

        getFragmentManager()
                .beginTransaction()
                .replace( R.id.fragment_holder, SettingsFragment.newInstance() )
                .commit();
    }
}
