/*
 * Fills a RecyclerView with one row per FeatureModel and picks, for each model, an AttributeView
 * that inflates and binds that row. getItemViewType works out each model's AttributeType from its
 * type name and caches it on the model. onCreateViewHolder creates the matching AttributeView and
 * stores it by type in featureViewMap, which onBindViewHolder reads, so binding a row needs a
 * holder of its type to have been created first. Results from the map editor and from image
 * pickers arrive through onActivityResult and update the models. The owner must forward onResume,
 * onPause, onDestroy, storeState and restoreState from its own lifecycle; while resumed, the
 * adapter listens on the app bus for redraw events.
 */
package dk.le34.gismo3.ui.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.FileAttribute;
import dk.le34.gismo3.data.GeometryAttribute;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.ui.features.model.FeatureModel;
import dk.le34.gismo3.ui.mapedit.activities.MapEditActivity;
import dk.le34.gismo3.utilities.CrashlyticsUtils;
import dk.le34.gismo3.utilities.ExternalStorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Adapter for RecyclerView that renders attributes
 * Note that you need to call its lifecycle methods in proper activity/fragment callbacks in order
 * to make it work
 */
public class FeatureRecyclerAdapter extends RecyclerView.Adapter<AttributeView.FeatureViewHolder> {

    /**
     * INTENT REQUEST CODES
     */
    static final int
            EDIT_REQUEST_CODE = 323,
            IMAGE_FROM_GALLERY = 324;


    /**
     * List containing data that will be displayed for this adapter
     * in the form of FeatureModels
     */
    private List<FeatureModel> attributeList = new ArrayList<>();

    /**
     * This map stores already created AttributeView instances for this adapter
     */
    private Map<AttributeType, AttributeView> featureViewMap = new HashMap<>();

    /**
     * Passed to each AttributeView when it is created, so a later change does not reach views that
     * already exist.
     */
    private boolean isRememberLastValue = false;

    /**
     * Manager that contains logic for playing/recording audio
     */
    private FeatureAudioAttributeManager audioManager;

    /**
     * Points returned by the map editor; saved with the state and returned by getEditedPoints, and
     * empty until an edit returns points.
     */
    private List<RuteGeoPoint> editedPoints = new ArrayList<>();

    /**
     * Handed to every new AttributeView; set only in the constructor.
     */
    private boolean isCreation = false;

    /**
     * Kept so that onDestroy can notify the geometry view; only the most recently created geometry
     * view is held.
     */
    private AttributeView geometryEditAttributeView;

    private static final String KEY_PARCEL_ATTRIBUTES_LIST = "parcel-attributes", KEY_PARCEL_ROUTE_POINT = "parcel-route-points";

    private Context context;

    public FeatureRecyclerAdapter(boolean isCreation, Context context) {
        super();
        this.isCreation = isCreation;
        this.context = context;
    }

    private static final int UNKNOWN_ATTRIBUTE_TYPE = -1;

    @Override
    public int getItemViewType(int position) {
        FeatureModel model = attributeList.get(position);
        // An already resolved type with a created view returns that view's own type, which can
        // differ from the key: for a type with no specific view, an ErrorAttributeView is stored
        // under the requested key, so the row gets the error view type.
        if (model.getAttributeType() != null && featureViewMap.containsKey(model.getAttributeType())) {
            return featureViewMap.get(model.getAttributeType()).getAttributeType().ordinal();
        }

        // Otherwise the type name is compared with each type's text form; the first match is
        // cached on the model so later calls take the branch above.
        for (AttributeType type : AttributeType.values()) {
            String name = model.attribute.AttributeTypeName;
            if (TextUtils.equals(type.getTextRepresentation(), name)) {
                // A file attribute is split by MIME type: a type starting with "audio/" in any
                // case gives the audio type, and anything else, including a null MIME type, gives
                // the image type. For example, "Audio/MP4" lowercases to "audio/mp4" and gives
                // FILE_ATTRIBUTE_AUDIO. The cast requires the attribute to be a FileAttribute.
                if (type == AttributeType.FILE_ATTRIBUTE) {
                    FileAttribute attribute = (FileAttribute) model.attribute;
                    String mime = attribute.MimeType;
                    AttributeType toSet = (mime != null && mime.toLowerCase().startsWith("audio/")) ?
                            AttributeType.FILE_ATTRIBUTE_AUDIO : AttributeType.FILE_ATTRIBUTE_IMAGE;
                    model.setAttributeType(toSet);
                    return toSet.ordinal();
                } else {
                    model.setAttributeType(type);
                    return type.ordinal();
                }
            }
        }

        // No type name matched, so the row is shown with the error view.
        model.setAttributeType(AttributeType.ERROR_ATTRIBUTE);
        return AttributeType.ERROR_ATTRIBUTE.ordinal();
    }

    @Override
    public AttributeView.FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == UNKNOWN_ATTRIBUTE_TYPE) {
            //Default unknown attribute view
            return new ErrorAttributeView().onCreateView(parent);
        }

        AttributeView view;

        // View types are AttributeType ordinals, so the index leads straight back to the constant.
        AttributeType attributeType = AttributeType.values()[viewType];

        if (attributeType == AttributeType.TEXT_ATTRIBUTE) {
            view = new TextAttributeView();
        } else if (attributeType == AttributeType.MENU_ATTRIBUTE) {
            view = new MenuAttributeView();
        } else if (attributeType == AttributeType.DATE_ATTRIBUTE) {
            view = new DateAttributeView();
        } else if (attributeType == AttributeType.FILE_ATTRIBUTE_IMAGE) {
            view = new ImageFileAttributeView();
        } else if (attributeType == AttributeType.FILE_ATTRIBUTE_AUDIO) {
            // All audio views share one lazily created manager, so each adapter has one set of
            // playing and recording ids.
            if (audioManager == null) {
                audioManager = new FeatureAudioAttributeManager();
            }
            view = new AudioFileAttributeView(audioManager);
        } else if (attributeType == AttributeType.TIME_ATTRIBUTE) {
            view = new TimeAttributeView();
        } else if (attributeType == AttributeType.NUMERIC_ATTRIBUTE) {
            view = new NumericAttributeView();
        } else if (attributeType == AttributeType.LABEL_ATTRIBUTE) {
            view = new LabelAttributeView();
        } else if (attributeType == AttributeType.CHECKBOX_ATTRIBUTE) {
            view = new CheckboxAttributeView();
        } else if (attributeType == AttributeType.GEOMETRY_EDIT) {
            view = new GeometryEditAttributeView(context);
            geometryEditAttributeView = view;
        } else {
            // Any other type, including ERROR_ATTRIBUTE, gets the error view.
            view = new ErrorAttributeView();
        }

        AttributeView.FeatureViewHolder viewHolder = view.onCreateView(parent);
        if (viewHolder == null) {
            throw new RuntimeException("AttributeView onCreateView must provide ViewHolder: " + view.getAttributeType());
        } else {
            view.setRememberLastValue(isRememberLastValue);
            view.setIsCreation(isCreation);
            // A later holder of the same type replaces the stored view, so binding always uses the
            // view stored last for each type.
            featureViewMap.put(attributeType, view);
            return viewHolder;
        }

    }

    @Override
    public void onBindViewHolder(AttributeView.FeatureViewHolder holder, int position) {
        FeatureModel featureModel = attributeList.get(position);
        // The lookup uses the type that getItemViewType cached on the model; no entry means no
        // holder of that type exists, and the model's text is put into the exception.
        AttributeView view = featureViewMap.get(featureModel.getAttributeType());
        if (view == null) {
            throw new RuntimeException("View with position " + position + " not created. \nObject:\n" + featureModel.toString());
        }
        view.onBindView(holder, featureModel);
    }

    @Override
    public void onViewDetachedFromWindow(AttributeView.FeatureViewHolder holder) {
        // Lets the holder react to leaving the screen before the base adapter handles it.
        holder.onViewDetached();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(AttributeView.FeatureViewHolder holder) {
        holder.onViewAttached();
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        return attributeList.size();
    }

    /**
     * Sets the attributes to display and refreshes the list.
     *
     * @param attributeList Attributes to set.
     */
    public void setAttributes(List<FeatureModel> attributeList) {
        // The caller's list is kept as is, not copied, so the caller and the adapter share it.
        this.attributeList = attributeList;
        if (!attributeList.isEmpty()) {
            // Logs the last attribute's name and value when the list is not empty.
            Log.d(
                    "PointAltituteLog2",
                    attributeList.get(attributeList.size()-1).attributeValue.AttributeName+" "+attributeList.get(attributeList.size()-1).attributeValue.AttributeValue);
        }
        notifyDataSetChanged();
    }

    public List<FeatureModel> getAttributeList() {
        return attributeList;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Try Map editing result
        if (requestCode == FeatureRecyclerAdapter.EDIT_REQUEST_CODE) {
            // A cancelled edit leaves the geometry unchanged.
            if (resultCode == Activity.RESULT_CANCELED)
                return;


            // The geometry attribute is expected as the first row; if the first row holds another
            // attribute type, the result is dropped.
            if (attributeList.get(0).attribute instanceof GeometryAttribute
                    ) {
                final GeometryAttribute geometryAttribute = (GeometryAttribute) attributeList.get(0).attribute;
                // With no points in the result, editedPoints is reset to empty, and neither the
                // geometry nor the list is redrawn.
                editedPoints = Parcels.unwrap(data.getParcelableExtra(MapEditActivity.KEY_RESULTS));
                if (editedPoints == null) {
                    editedPoints = new ArrayList<>();
                } else {
                    // Altitudes are copied over before the new points replace the geometry's,
                    // because the old points are read from the attribute.
                    editedPoints=checkAltituteStatus(editedPoints,geometryAttribute);
                    geometryAttribute.setRuteGeoPoints(editedPoints);
                    notifyDataSetChanged();
                }

            }
        } else {
            for (FeatureModel item : attributeList) {
                // For other requests, the request code is the attribute ID, and only the first
                // item with a matching ID is handled.
                if (item.attribute.ID != requestCode) continue;

                // Any result other than OK clears the value, marks it unchanged and returns
                // without redrawing the list.
                if (resultCode != Activity.RESULT_OK) {
                    item.attributeValue.AttributeValue = "";
                    item.setAsUnchanged();
                    return;
                }

                // For an image attribute, the picked content is copied into the images directory
                // under a name built from the value and the attribute ID; other types only get a
                // redraw.
                if (item.getAttributeType() == AttributeType.FILE_ATTRIBUTE_IMAGE) {
                    if (data != null && data.getData() != null) {
                        try {
                            InputStream inputStream = GlobalState.getAppInsatnce().getContentResolver().openInputStream(data.getData());
                            ExternalStorageHelper helper = new ExternalStorageHelper();
                            File destinationFile = new File(helper
                                    .getExternalDirectory(ExternalStorageHelper.ExternalLocation.IMAGES),
                                    helper.createFileID(item.attributeValue, Integer.toString(item.attribute.ID)));
                            FileOutputStream output = new FileOutputStream(destinationFile);

                            // Copies in 1024-byte chunks until read returns -1; the finally block
                            // closes both streams even if a write throws.
                            byte[] buffer = new byte[1024];
                            int length;

                            try {
                                while ((length = inputStream.read(buffer)) != -1) {
                                    output.write(buffer, 0, length);
                                }
                            } finally {
                                output.close();
                                inputStream.close();
                            }
                        } catch (FileNotFoundException e) {
                            CrashlyticsUtils.logE(e);
                            // A failed copy leaves no image, as a cancelled pick does.
                            item.attributeValue.AttributeValue = "";
                            item.setAsUnchanged();
                        } catch (IOException e) {
                            CrashlyticsUtils.logE(e);
                            item.attributeValue.AttributeValue = "";
                            item.setAsUnchanged();
                        }

                    }
                }

                // The list is refreshed even if there was no data or the copy failed (the value
                // is then cleared).
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Copies altitude from the previous points onto edited points lying within 5 meters of them
     */
    private List<RuteGeoPoint> checkAltituteStatus(List<RuteGeoPoint> editedPoints, GeometryAttribute att){
        // Every edited point is compared with every old point, and when several old points lie
        // within 5 m, the last one in the list wins. For example, a point 3 m from old point A and
        // 4 m from a later point B gets B's altitude. Points are changed in place and the same
        // list is returned.
        for(RuteGeoPoint editedPoint:editedPoints){
            Location editedLocation=new Location("updated");
            editedLocation.setLatitude(editedPoint.Latitude);
            editedLocation.setLongitude(editedPoint.Longitude);
            for(RuteGeoPoint oldPoint:att.getRuteGeoPoints()){
                Location oldLocation=new Location("old");
                oldLocation.setLatitude(oldPoint.Latitude);
                oldLocation.setLongitude(oldPoint.Longitude);

                if (editedLocation.distanceTo(oldLocation)<5.0){
                    editedPoint.altitude=oldPoint.altitude;
                }
            }
        }
        return editedPoints;
    }

    public void onResume() {
        // Redraws first to show any changes made while paused, then registers for bus events such
        // as EventOnDataSetChanged.
        notifyDataSetChanged();
        GlobalState.getAppInsatnce().getDefaultBus().register(this);
    }

    public void onPause() {


        // Once unregistered, redraw events posted while the owner is paused are not received.
        GlobalState.getAppInsatnce().getDefaultBus().unregister(this);
    }

    public void onDestroy() {
        if (geometryEditAttributeView != null)
            geometryEditAttributeView.onActivityDestroyed();

        // stopRecording and pauseAudioPlaying each log and return when their recorder or player is
        // null, so calling both covers whichever one is active.
        if (audioManager != null) {
            audioManager.stopRecording();
            audioManager.pauseAudioPlaying();
        }
        System.gc();
    }

    public void storeState(Bundle outState) {
        // Both lists are wrapped with Parceler under fixed keys that restoreState reads back.
        outState.putParcelable(KEY_PARCEL_ATTRIBUTES_LIST, Parcels.wrap(attributeList));
        outState.putParcelable(KEY_PARCEL_ROUTE_POINT, Parcels.wrap(editedPoints));
    }

    public void restoreState(Bundle inState) {
        // Expects a bundle written by storeState; the list is redrawn after both fields are
        // replaced.
        attributeList = Parcels.unwrap(inState.getParcelable(KEY_PARCEL_ATTRIBUTES_LIST));
        editedPoints = Parcels.unwrap(inState.getParcelable(KEY_PARCEL_ROUTE_POINT));
        notifyDataSetChanged();
    }

    public boolean isAudioBeingRecorded() {
        // False when no audio view has been created yet, because the manager is made lazily.
        return audioManager != null && audioManager.isAnyAudioBeingRecorded();
    }

    public List<RuteGeoPoint> getEditedPoints() {
        return editedPoints;
    }

    public void setRememberLastValue(boolean isRemember) {
        isRememberLastValue = isRemember;
    }

    /**
     * Posted on the app bus by the audio manager; onDataSetChanged redraws the list when it
     * arrives.
     */
    public static class EventOnDataSetChanged {
    }

    /**
     * Event post for Outside ui that user has clicked Attach Photo Button in this attribute
     */
    public static class EventAttributeGetPhotoCalled {
        /**
         * The attribute whose attach-photo button was clicked.
         */
        public final FeatureModel model;

        EventAttributeGetPhotoCalled(FeatureModel model) {
            this.model = model;
        }
    }

    @Subscribe
    public void onDataSetChanged(EventOnDataSetChanged event) {
        notifyDataSetChanged();
    }

}
