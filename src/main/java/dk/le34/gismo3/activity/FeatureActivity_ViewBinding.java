/*
 * Connects FeatureActivity's layout to its fields and handlers. It looks up four required views,
 * assigns the delete button and the list to the activity, and attaches listeners that call the
 * activity's save, cancel, delete and list-touch methods. unbind undoes all of this once.
 */
package dk.le34.gismo3.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import dk.le34.gismo3.R;

public class FeatureActivity_ViewBinding implements Unbinder {
    private FeatureActivity target;
    private View deleteButtonView;
    private View attributeListView;
    private View saveButtonView;
    private View cancelButtonView;

    /**
     * Searches the window's decor view, so the activity's content view must already be set.
     */
    public FeatureActivity_ViewBinding(FeatureActivity target)
    {
        this(target, target.getWindow()
                .getDecorView());
    }

    public FeatureActivity_ViewBinding(final FeatureActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the ID is missing from the layout, and the message names
        // the field and method that needed it.
        view = Utils.findRequiredView(source, R.id.button_delete, "field 'deleteButton' and method 'onDeleteButtonClicked'");
        target.deleteButton = Utils.castView(view, R.id.button_delete, "field 'deleteButton'", Button.class);
        deleteButtonView = view;
        // The debouncing listener drops further clicks until the main thread has handled the
        // current one, so a double tap does not save or delete twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0)
            {
                target.onDeleteButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.attribute_list, "field 'attributeListView' and method 'onListWasClicked'");
        target.attributeListView = Utils.castView(view, R.id.attribute_list, "field 'attributeListView'", RecyclerView.class);
        attributeListView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Passes on the activity's return value, which is false, so the list still handles
                // the touch itself.
                return target.onListWasClicked();
            }
        });
        // Save and cancel are bound only to methods, so no field is assigned for them.
        view = Utils.findRequiredView(source, R.id.button_gem_attributter, "method 'onSaveButtonClicked'");
        saveButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onCancelButtonClicked'");
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        FeatureActivity target = this.target;
        // A second call to unbind throws instead of clearing already-null views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fields and listeners drops the references between the views and the
        // activity.
        target.deleteButton = null;
        target.attributeListView = null;

        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
        attributeListView.setOnTouchListener(null);
        attributeListView = null;
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
    }
}
