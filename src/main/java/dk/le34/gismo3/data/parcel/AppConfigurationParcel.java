/*
 * Holds runtime state flags, the current feature position and pending WFST registrations in
 * parcelable form, while the app configuration and the geo point buffer stay out of the parcel.
 */
package dk.le34.gismo3.data.parcel;

import dk.le34.gismo3.data.AppConfig;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.data.WFSTRegistration;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel
public class AppConfigurationParcel {

    @Transient
    public AppConfig CurrentAppConfiguration;

    /**
     * Also excluded from the parcel, so after restoring it is the constructor's new empty list.
     */
    @Transient
    public List<RuteGeoPoint> GeoPointBuffer;

    public List<WFSTRegistration> CurrentWFSTRegistrations;

    public int CurrentFeaturePos;
    public boolean IsUploading;
    public boolean IsRecording;
    public boolean IsPlaying;
    public boolean FlagLogning;//Turn logging on/off
    public boolean FlagSubLogning;
    public boolean FlagRedraw;
    //indicates the pointinfo is active.
    public boolean PointInfoActive;

    public AppConfigurationParcel(){
        GeoPointBuffer = new ArrayList<>();
        CurrentWFSTRegistrations = new ArrayList<>();
        IsUploading = false;
        IsRecording = false;
        IsPlaying = false;
        FlagLogning = false;
        FlagSubLogning = false;
        FlagRedraw = false;
        PointInfoActive = false;
        CurrentFeaturePos = 0;
    }


}
