/*
 * Toolbar header view that inflates a header layout, binds its title and toolbar with ButterKnife
 * and sets the app name as the title. An activity can install the toolbar as its action bar, with
 * navigation clearing a map refresh flag before going back. Menu icons are inflated through
 * installMenuIcons, which also keeps the cloud sync item. Later calls to setUploadStatus swap that
 * item's icon based on the upload result and the global uploading flag.
 */
package dk.le34.gismo3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

public class GismoHeaderView extends FrameLayout {

    @BindView(R.id.toolbar_title)
    protected TextView title;

    @BindView(R.id.header_toolbar)
    protected Toolbar toolbar;
    private MenuItem cloudSyncMenuItem;

    public GismoHeaderView(final Context context) {
        super(context);
        // Inflating with attach true adds the layout to this view, and binding must come before
        // setText because the title field is null until then.
        ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.header, this, true));
        title.setText(getContext().getString(R.string.app_name));
    }

    public GismoHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.header, this, true));
        title.setText(getContext().getString(R.string.app_name));
    }

    public GismoHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ButterKnife.bind(this, LayoutInflater.from(getContext()).inflate(R.layout.header, this, true));
        title.setText(getContext().getString(R.string.app_name));
    }

    /**
     * The navigation click clears the map helper's refresh flag before delegating to the
     * activity's back handling.
     */
    public void installAsActionBar(final AppCompatActivity baseActivity) {
        baseActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                GlobalState.mapHelper.isMapRefresh = false;
                baseActivity.onBackPressed();
            }
        });
    }

    public void setHeaderText(final String header) {
        title.setText(header);
    }

    public void setHeaderText(@StringRes final int header) {
        title.setText(header);
    }

    /**
     * Must run before setUploadStatus; until it stores the sync item, status updates are ignored.
     */
    public void installMenuIcons(final int menuResourceId, final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(menuResourceId, menu);
        cloudSyncMenuItem = menu.findItem(R.id.cloud_sync_menu_item);
    }

    /**
     * The icon is chosen case by case. While an upload is in progress the sync icon shows whatever
     * isUploaded says; otherwise true shows the check icon and false shows the upload icon.
     */
    public void setUploadStatus(final boolean isUploaded) {
        if (cloudSyncMenuItem == null) {
            return;
        }

        if (isUploaded) {
            if (GlobalState.getAppConfiguration().IsUploading) {
                cloudSyncMenuItem.setIcon(R.drawable.cloud_sync);
            } else {
                cloudSyncMenuItem.setIcon(R.drawable.cloud_check);
            }
        } else {
            if (GlobalState.getAppConfiguration().IsUploading) {
                cloudSyncMenuItem.setIcon(R.drawable.cloud_sync);
            } else {
                cloudSyncMenuItem.setIcon(R.drawable.cloud_upload);
            }
        }
    }
}
