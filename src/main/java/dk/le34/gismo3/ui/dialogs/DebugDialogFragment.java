/*
 * Debug dialog that shows live location diagnostics. While resumed, it subscribes to the shared
 * event bus and asks for a location update. Each LocationChangedEvent that arrives redraws the
 * text. The text shows the fix's accuracy, whether it is mocked, its provider, whether the system
 * location mode is high accuracy, and every provider name the LocationManager knows. The close
 * button, wired through the view binding, dismisses the dialog.
 */
package dk.le34.gismo3.ui.dialogs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dk.evbefen.openlayers3.events.LocationChangedEvent;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.location.message.RequestLocationUpdate;

import java.util.List;

public class DebugDialogFragment extends DialogFragment {
    @BindView(R.id.debug_information)
    protected TextView informationTextView;
    /**
     * The app-wide bus is taken when the fragment object is built, so every instance shares it.
     */
    private Bus bus = GlobalState.getAppInsatnce().getDefaultBus();

    public static DebugDialogFragment newInstance() {
        return new DebugDialogFragment();
    }

    public DebugDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.debug_dialog_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before posting the request lets a location event sent in reply reach
        // onNewLocationEvent.
        bus.register(this);

        bus.post(new RequestLocationUpdate());
    }

    @Override
    public void onPause() {
        // Unregisters in onPause to balance the register in onResume. Otto rejects an object that
        // is registered twice or unregistered when it is not registered.
        bus.unregister(this);
        super.onPause();
    }

    @OnClick(R.id.dialog_fragment_close_button)
    public void onCloseClicked() {
        dismiss();
    }

    @Subscribe
    public void onNewLocationEvent(LocationChangedEvent event) {
        setDebugInformation(event.newLocation);
    }

    /**
     * Clears the text first, so each event replaces the earlier output instead of adding to it.
     */
    private void setDebugInformation(Location location) {
        informationTextView.setText("");

        informationTextView.append("Accuracy:\t " + location.getAccuracy() + "\r\n");
        informationTextView.append("IsMockProvider:\t " + location.isFromMockProvider() + "\r\n");
        informationTextView.append("Current Provider:\t " + location.getProvider() + "\r\n");
        informationTextView.append("Is high accuracy enabled:\t " + isHighAccuracy() + "\r\n");
        informationTextView.append("Available providers:\r\n");

        // getAllProviders lists every provider the system knows, including disabled ones.
        LocationManager locationManager = (LocationManager) GlobalState.getAppInsatnce().getSystemService(Context.LOCATION_SERVICE);
        List<String> allProviders = locationManager.getAllProviders();
        for (String allProvider : allProviders) {
            informationTextView.append(allProvider + "\r\n");

        }
    }

    private boolean isHighAccuracy() {
        boolean isHighAccuracy = false;
        // Starts as LOCATION_MODE_OFF, so a missing setting (the caught exception) reads as not
        // high accuracy.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;

        try {
            locationMode = Settings.Secure.getInt(GlobalState.getAppInsatnce().getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException exception) {
            exception.printStackTrace();
        }

        // Only LOCATION_MODE_HIGH_ACCURACY gives true. Every other mode, including off, gives
        // false.
        if (locationMode != Settings.Secure.LOCATION_MODE_OFF)
            if (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                isHighAccuracy = true;
            }

        return isHighAccuracy;
    }
}
