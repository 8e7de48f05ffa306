/*
 * Shared base that holds the optional callback both picker fragments notify.
 */
package dk.le34.gismo3.ui.dialogs;

import androidx.fragment.app.DialogFragment;

abstract class TurboPickerDialogFragment extends DialogFragment {

    DateChangeCallback callback;

    public void setCallback(DateChangeCallback callback) {
        this.callback = callback;
    }
}
