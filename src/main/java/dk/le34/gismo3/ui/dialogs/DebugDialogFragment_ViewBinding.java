/*
 * Connects DebugDialogFragment to its inflated layout. It looks up the required text view and
 * close button and routes close clicks to onCloseClicked. unbind undoes this exactly once.
 */
package dk.le34.gismo3.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class DebugDialogFragment_ViewBinding implements Unbinder {
    private DebugDialogFragment target;

    private View closeButtonView;

    public DebugDialogFragment_ViewBinding(final DebugDialogFragment target, View source) {
        this.target = target;

        View view;
        target.informationTextView = Utils.findRequiredViewAsType(source, R.id.debug_information, "field 'informationTextView'", TextView.class);
        // findRequiredView throws when the id is missing from the layout, so a broken layout fails
        // at bind time. The debouncing listener drops rapid repeat clicks.
        view = Utils.findRequiredView(source, R.id.dialog_fragment_close_button, "method 'onCloseClicked'");
        closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClicked();
            }
        });
    }

    @Override
    public void unbind() {
        DebugDialogFragment target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.informationTextView = null;

        // Removing the listener stops the button from still referring to the fragment.
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
