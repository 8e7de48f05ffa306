/*
 * Binds the map-editing activity's layout to its fields and click handlers. The constructor finds
 * each required view under a root view, casts it into a field of the activity and, for buttons,
 * attaches a debouncing click listener that calls the matching activity method. Views that receive
 * a listener are also held in this object's own fields so that unbind can detach those listeners
 * later. Bindings live from construction until one call to unbind, which nulls the activity's
 * fields, removes every listener and drops the stored views.
 */
package dk.le34.gismo3.ui.mapedit.activities;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import dk.le34.gismo3.R;
import dk.le34.gismo3.ui.views.SlidingFAB;

public class MapEditActivity_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and nulled by unbind; a null value marks the bindings as cleared, so
     * a second unbind call fails.
     */
    private MapEditActivity target;

    /**
     * Each of these fields holds a view that has a click listener, so unbind can remove that
     * listener after the activity's own field has been nulled.
     */
    private View saveButtonView;
    private View editModeButtonView;
    private View removeModeButtonView;
    private View removePolygonModeView;
    private View menuAddPolygonModeView;
    private View reloadButtonView;
    private View addPolygonButtonView;
    private View moreSlidingFABView;
    private View revertButtonView;


    /**
     * Searches from the window's decor view, so the activity's content must already be set or the
     * first required lookup fails.
     */
    public MapEditActivity_ViewBinding(MapEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }


    /**
     * Lookup order has no effect on the result, but each lookup fails at once if its id is absent,
     * so a binding error always reports the first missing view.
     */
    public MapEditActivity_ViewBinding(
            final MapEditActivity target, View source) {
        this.target = target;

        View view;
        // Throws if no view with this id exists under source; the text names the field and method
        // so the error shows which binding broke.
        view = Utils.findRequiredView(source, R.id.map_edit_button_save, "field 'saveButton' and method 'onSaveActionButtonClicked'");

        // Throws if the found view is not a FloatingActionButton from the clans library, so the
        // layout's widget type must match this class.
        target.saveButton = Utils.castView(view, R.id.map_edit_button_save, "field 'saveButton'",
                FloatingActionButton.class);

        saveButtonView = view;
        // The anonymous listener captures target directly, which is why unbind must remove it;
        // otherwise a view outliving the activity would still call into it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickParam) {
                target.onSaveActionButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.map_edit_mode_button, "field 'editModeButton' and method 'onEditModeClicked'");

        target.editModeButton = Utils.castView(view, R.id.map_edit_mode_button, "field 'editModeButton'",
                FloatingActionButton.class);

        editModeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickParam) {
                target.onEditModeClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.map_remove_mode_button, "field 'removeModeButton' and method 'onRemoveModeClicked'");

        target.removeModeButton = Utils.castView(view, R.id.map_remove_mode_button, "field 'removeModeButton'",
                FloatingActionButton.class);

        removeModeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickParam) {
                target.onRemoveModeClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.map_polygon_remove_mode, "field 'removePolygonMode' and method 'onDeletePolygonModeClicked'");

        target.removePolygonMode = Utils.castView(view, R.id.map_polygon_remove_mode, "field 'removePolygonMode'",
                FloatingActionButton.class);

        removePolygonModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickParam) {
                target.onDeletePolygonModeClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.map_polygon_add_mode, "field 'menuAddPolygonMode' and method 'onAddModeButtonClicked'");

        target.menuAddPolygonMode = Utils.castView(view, R.id.map_polygon_add_mode, "field 'menuAddPolygonMode'",
                FloatingActionButton.class);

        menuAddPolygonModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickParam) {
                target.onAddModeButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.map_reload_button, "field 'reloadButton' and method 'onReloadButtonClicked'");

        target.reloadButton = Utils.castView(view, R.id.map_reload_button, "field 'reloadButton'",
                FloatingActionButton.class);

        reloadButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickParam) {
                target.onReloadButtonClicked();
            }
        });

        // The floating menu, the add-mode group and the toolbar get no listener, so no view
        // reference is kept for them and unbind only nulls the activity's fields.
        target.menuActionButton = Utils.findRequiredViewAsType(source, R.id.map_edit_floating_menu, "field 'menuActionButton'",
                FloatingActionMenu.class);

        view = Utils.findRequiredView(source, R.id.map_edit_mode_add_button, "field 'addPolygonButton' and method 'onAddButtonClicked'");

        // Unlike the other buttons, this one is cast to the Material FloatingActionButton type, so
        // the layout must declare that widget for this id.
        target.addPolygonButton = Utils.castView(view, R.id.map_edit_mode_add_button, "field 'addPolygonButton'",
                com.google.android.material.floatingactionbutton.FloatingActionButton.class);

        addPolygonButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickParam) {
                target.onAddButtonClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.map_edit_mode_add_more_button, "field 'moreSlidingFAB' and method 'onMoreButtonClicked'");

        // SlidingFAB must be a View subclass for castView to accept it; a different widget under
        // this id fails at bind time.
        target.moreSlidingFAB = Utils.castView(view, R.id.map_edit_mode_add_more_button, "field 'moreSlidingFAB'",
                SlidingFAB.class);

        moreSlidingFABView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickParam) {
                target.onMoreButtonClicked();
            }
        });

        // Any ViewGroup subclass is accepted here, since the lookup checks only that the view can
        // be cast to ViewGroup.
        target.addModeViewGroup = Utils.findRequiredViewAsType(source, R.id.map_edit_adding_mode_view, "field 'addModeViewGroup'",
                ViewGroup.class);

        view = Utils.findRequiredView(source, R.id.map_edit_revert_button, "field 'revertButton' and method 'onRevertButtonClicked'");

        target.revertButton = Utils.castView(view, R.id.map_edit_revert_button, "field 'revertButton'",
                FloatingActionButton.class);

        revertButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View doClickParam) {
                target.onRevertButtonClicked();
            }
        });

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
                Toolbar.class);
    }


    @Override
    public void unbind() {
        // The target is copied to a local and the field is cleared before any other work, so a
        // repeated call throws instead of clearing twice.
        MapEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields lets the bound views be collected with their hierarchy,
        // even if this binding object is still referenced.
        target.saveButton = null;

        target.editModeButton = null;

        target.removeModeButton = null;

        target.removePolygonMode = null;

        target.menuAddPolygonMode = null;

        target.reloadButton = null;

        target.menuActionButton = null;

        target.addPolygonButton = null;

        target.moreSlidingFAB = null;

        target.addModeViewGroup = null;

        target.revertButton = null;

        target.toolbar = null;

        // Each listener is removed before its stored view is dropped, because after the field is
        // nulled there is no way left to reach that view.
        saveButtonView.setOnClickListener(null);

        saveButtonView = null;

        editModeButtonView.setOnClickListener(null);

        editModeButtonView = null;

        removeModeButtonView.setOnClickListener(null);

        removeModeButtonView = null;

        removePolygonModeView.setOnClickListener(null);

        removePolygonModeView = null;

        menuAddPolygonModeView.setOnClickListener(null);

        menuAddPolygonModeView = null;

        reloadButtonView.setOnClickListener(null);

        reloadButtonView = null;

        addPolygonButtonView.setOnClickListener(null);

        addPolygonButtonView = null;

        moreSlidingFABView.setOnClickListener(null);

        moreSlidingFABView = null;

        revertButtonView.setOnClickListener(null);

        revertButtonView = null;
    }
}
