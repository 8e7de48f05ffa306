/*
 * Hosts a map-editing fragment and turns floating-button clicks into calls on it, looking the
 * fragment up by tag. Fragment events arrive on the shared Otto bus, which is registered only
 * between onStart and onStop. Those events update buttons, show snackbars, or, when points come
 * back after a save request, return them as the activity result and finish. Polygon-only buttons
 * appear when the launch extras name the POLYGON type. Save and menu buttons stay hidden until the
 * fragment reports the map ready.
 */
package dk.le34.gismo3.ui.mapedit.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dk.evbefen.openlayers3.events.GeometryHistoryChangedEvent;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.activity.BaseActivity;
import dk.le34.gismo3.data.parcel.MapEditParcel;
import dk.le34.gismo3.ui.mapedit.fragments.MapEditFragment;
import dk.le34.gismo3.ui.views.SlidingFAB;

import org.parceler.Parcels;

public class MapEditActivity extends BaseActivity implements MapEditFragment.MapFragmentCallbacks {

    /**
     * Extra holding the geometry type string; the value "POLYGON" turns on the polygon controls.
     */
    public static final String KEY_FEATURE_TYPE = "feature-type";
    /**
     * Result extra holding the points, wrapped with Parceler.
     */
    public static final String KEY_RESULTS = "results";
    /**
     * Index of "close polygon" in the more-actions list; any other index starts a hole.
     */
    private static final int CLOSE_CURRENT_POLYGON_POSITION = 0;

    /**
     * Used both when adding the fragment and when looking it up, so the two must match.
     */
    private static final String MAP_FRAGMENT_TAG = "map_fragment";

    @BindView(R.id.map_edit_floating_menu) protected FloatingActionMenu menuActionButton;

    @BindView(R.id.map_reload_button) protected com.github.clans.fab.FloatingActionButton reloadButton;
    @BindView(R.id.map_remove_mode_button) protected com.github.clans.fab.FloatingActionButton removeModeButton;
    @BindView(R.id.map_edit_mode_button) protected com.github.clans.fab.FloatingActionButton editModeButton;
    @BindView(R.id.map_polygon_remove_mode) protected com.github.clans.fab.FloatingActionButton removePolygonMode;
    @BindView(R.id.map_polygon_add_mode) protected com.github.clans.fab.FloatingActionButton menuAddPolygonMode;
    @BindView(R.id.map_edit_revert_button) protected com.github.clans.fab.FloatingActionButton revertButton;
    @BindView(R.id.map_edit_button_save) protected com.github.clans.fab.FloatingActionButton saveButton;

    @BindView(R.id.map_edit_mode_add_more_button) protected SlidingFAB moreSlidingFAB;

    @BindView(R.id.map_edit_mode_add_button) protected FloatingActionButton addPolygonButton;

    @BindView(R.id.map_edit_adding_mode_view) protected ViewGroup addModeViewGroup;

    @BindView(R.id.toolbar) protected Toolbar toolbar;

    /**
     * Kept so onPause can dismiss the dialog and it does not outlive the paused activity's window.
     */
    private AlertDialog chooseMorePolygonAction;

    /**
     * Taken from the app singleton when the activity is constructed, before onCreate.
     */
    private Bus bus  = GlobalState.getAppInsatnce().getDefaultBus();

    static {
        // Runs once at class load, before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onPause() {
        if(chooseMorePolygonAction != null && chooseMorePolygonAction.isShowing()) {
            chooseMorePolygonAction.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wrapper_layout);
        ButterKnife.bind(this);

        // All extras go to the fragment, which reads its configuration from them.
        MapEditFragment mapEditFragment = MapEditFragment.newInstance(getIntent().getExtras());
        mapEditFragment.setCallback(this);

        // onCreate always builds a new fragment, so on recreation this replaces whatever the
        // fragment manager restored.
        replaceMapEditFragment(mapEditFragment);

        saveButton.setImageResource(R.drawable.content_save);
        editModeButton.setImageResource(R.drawable.ic_mode_edit_white);
        reloadButton.setImageResource(R.drawable.ic_refresh);
        removeModeButton.setImageResource(R.drawable.ic_delete_white);
        revertButton.setImageResource(R.drawable.ic_revert);

        final Bundle extras = getIntent().getExtras();
        // Only polygon features get the delete-polygon and add-polygon buttons and the link from
        // the sliding more-button to the add button.
        if(extras.containsKey(KEY_FEATURE_TYPE) && TextUtils.equals(extras.getString(KEY_FEATURE_TYPE), "POLYGON")) {
            removePolygonMode.setImageResource(R.drawable.ic_delete_polygon);
            removePolygonMode.setVisibility(View.VISIBLE);

            menuAddPolygonMode.setImageResource(R.drawable.plus);
            menuAddPolygonMode.setVisibility(View.VISIBLE);

            moreSlidingFAB.setMainFABButton(addPolygonButton);
        }

        menuActionButton.getMenuIconView().setImageResource(R.drawable.dots_horizontal);
        menuActionButton.setIconAnimated(false);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.edit_mode_title));

        // Hidden without animation here and shown animated in onMapReady, so save cannot be
        // requested before the map exists.
        saveButton.hide(false);
        menuActionButton.hideMenuButton(false);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onStart() {
        // Otto delivers only to registered subscribers, so events posted while the activity is
        // stopped do not reach these handlers.
        bus.register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.map_edit_button_save)
    public void onSaveActionButtonClicked() {
        // Nothing finishes here; the fragment answers with a PointsReceivedEvent, handled in
        // onPointsReceivedEvent.
        getMapFragment().requestPointsFromMap();
    }

    @OnClick(R.id.map_polygon_remove_mode)
    public void onDeletePolygonModeClicked() {
        getMapFragment().startPolygonDeleteMode();
        addModeViewGroup.setVisibility(View.INVISIBLE);
        hideMenu();
    }

    @OnClick(R.id.map_edit_mode_add_button)
    public void onAddButtonClicked() {
        getMapFragment().onAddNewPointClicked();
    }

    @OnClick(R.id.map_edit_mode_add_more_button)
    public void onMoreButtonClicked() {
        final String closePolygon = getString(R.string.polygon_action_more_dialog_item_close_polygon);
        final String startHole = getString(R.string.polygon_action_more_dialog_item_start_creating_hole);

        // The dialog is rebuilt on every click and stored so onPause can close it.
        chooseMorePolygonAction= new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.polygon_action_more_dialog_title)
                .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setItems(new String[]{
                        closePolygon,
                        startHole
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 closes the current polygon; position 1, the only other item,
                        // starts creating a hole.
                        if(which == CLOSE_CURRENT_POLYGON_POSITION) {
                            getMapFragment().onAddNewPolygonClicked();
                        } else {
                            getMapFragment().onAddNewHoleClicked();
                        }
                    }
                })
                .create();

        chooseMorePolygonAction.show();
    }

    @OnClick(R.id.map_polygon_add_mode)
    public void onAddModeButtonClicked() {
        getMapFragment().startPointAddingMode();
        hideMenu();
    }

    @OnClick(R.id.map_edit_mode_button)
    public void onEditModeClicked() {
        changeEditMode(false);
    }

    @OnClick(R.id.map_remove_mode_button)
    public void onRemoveModeClicked() {
        changeEditMode(true);
    }

    @OnClick(R.id.map_reload_button)
    public void onReloadButtonClicked() {
        hideMenu();
        getMapFragment().reloadMap();
    }

    @OnClick(R.id.map_edit_revert_button)
    public void onRevertButtonClicked() {
        getMapFragment().revertGeometryChanges();
    }

    @Subscribe
    public void addingModeEnabled(MapEditFragment.AddingModeEnabled addingModeEnabled) {
        // postInvalidate and then post let showFABUpper run after the now-visible group has been
        // laid out.
        addModeViewGroup.setVisibility(View.VISIBLE);
        addModeViewGroup.postInvalidate();
        addModeViewGroup.post(new Runnable() {
            @Override
            public void run() {
                moreSlidingFAB.showFABUpper(false);
            }
        });
    }

    @Subscribe
    public void onPointsReceivedEvent(final MapEditFragment.PointsReceivedEvent pointsReceivedEvent) {
        // A non-empty error keeps the user in the editor with a snackbar; only an empty error
        // returns the points.
        if(!TextUtils.isEmpty(pointsReceivedEvent.errorMessage)) {
            // Wrapped in runOnUiThread because the event may be posted off the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = findViewById(android.R.id.content);

                    if(view != null) {
                        // The empty OK action only gives the user a way to dismiss the snackbar.
                        Snackbar.make(view, pointsReceivedEvent.errorMessage, Snackbar.LENGTH_LONG)
                                .setAction(android.R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                    }
                }
            });
        } else {
            Intent result = new Intent();
            result.putExtra(KEY_RESULTS, Parcels.wrap(pointsReceivedEvent.points));
            // The caller unwraps the points from KEY_RESULTS with Parceler.
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Subscribe
    public void onSnackBarDisplayError(final MapEditFragment.MapOnErrorSnackBarEvent errorEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(android.R.id.content);
                if(view == null) {
                    return;
                }

                Snackbar snackbar =  Snackbar.make(view, errorEvent.message, errorEvent.snackBarLength);
                // Only indefinite snackbars get an OK action, since they would otherwise never go
                // away.
                if(errorEvent.snackBarLength == Snackbar.LENGTH_INDEFINITE) {
                    snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
                snackbar.show();
            }
        });
    }

    @Subscribe
    public void onHistoryChanged(final GeometryHistoryChangedEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Revert shows only when there is history, for example a size of 1 after the first
                // geometry edit.
                if(event.currentHistory.currentHistorySize == 0) {
                    revertButton.setVisibility(View.INVISIBLE);
                } else {
                    revertButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Leaving by the toolbar home button sets no result, so the caller gets the default
            // RESULT_CANCELED.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady() {
        // The fragment may call this off the main thread, hence runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveButton.show(true);
                menuActionButton.showMenuButton(true);
            }
        });
    }

    /**
     * true selects remove mode and its title, false selects edit mode. Both hide the side FAB and
     * the adding panel, so controls from a previous mode disappear.
     */
    private void changeEditMode(boolean isRemoveMode) {
        getMapFragment().setEditableMode(isRemoveMode);
        hideMenu();
        setTitle(getString(isRemoveMode ? R.string.remove_mode_title : R.string.edit_mode_title));
        moreSlidingFAB.hideFABSide(false);
        addModeViewGroup.setVisibility(View.INVISIBLE);
    }

    private void hideMenu() {
        // toggle closes the floating menu, which is open when one of its items has just been
        // clicked.
        menuActionButton.toggle(true);
    }

    private MapEditFragment getMapFragment() {
        // Looked up by tag on each call rather than held in a field, so it returns the fragment
        // the manager holds now.
        return (MapEditFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
    }

    private void replaceMapEditFragment(MapEditFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment, MAP_FRAGMENT_TAG).commit();
    }

    public static class Launcher {
        /**
         * Puts the whole parcel under the fragment's configuration key and, separately, its type
         * under KEY_FEATURE_TYPE. The activity can then choose its buttons without unwrapping the
         * parcel.
         */
        public void startActivityForResult(Activity activity, MapEditParcel parcel, int requestCode) {
            Intent intent = new Intent(activity, MapEditActivity.class);
            intent.putExtra(MapEditFragment.KEY_CONFIGURATION, Parcels.wrap(parcel));
            intent.putExtra(KEY_FEATURE_TYPE, parcel.getType());
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
