/*
 * Holds a map edit's token, email, dictionary id, type, feature id, group id, tema and point list,
 * all set by one constructor that Parceler also uses to rebuild it.
 */
package dk.le34.gismo3.data.parcel;

import dk.le34.gismo3.data.RuteGeoPoint;

import java.util.List;

import org.parceler.Parcel;
import org.parceler.ParcelConstructor;

@Parcel
public class MapEditParcel {

    String token;
    String email;
    int dictionaryID;
    String type;
    int featureID;
    String groupID;
    String tema;
    List<RuteGeoPoint> points;

    /**
     * Stores the list reference it is given, so later changes to the caller's list show through.
     */
    @ParcelConstructor
    public MapEditParcel(String token, String email, int dictionaryID, String type, int featureID, String groupID,  String tema, List<RuteGeoPoint> points){
        this.token = token;
        this.email = email;
        this.type = type;
        this.dictionaryID = dictionaryID;
        this.featureID = featureID;
        this.groupID = groupID;
        this.tema = tema;
        this.points = points;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public int getDictionaryID() {
        return dictionaryID;
    }

    public String getType() {
        return type;
    }

    public int getFeatureID() {
        return featureID;
    }

    public String getGroupID() {
        return groupID;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<RuteGeoPoint> getRuteGeoPoints() {
        return points;
    }
}
