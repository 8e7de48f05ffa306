/*
 * Immutable holder that pairs a list of buffered route points with the polygon group, member and
 * inner member IDs they belong to; the list reference is kept as passed, not copied.
 */
package dk.le34.gismo3.utilities;

import dk.le34.gismo3.data.RuteGeoPoint;

import java.util.List;

public class StoredBuffer {
    public final List<RuteGeoPoint> buffer;
    public final String polygonGroupID;
    public final String polygonMemberID;
    public final String polygonInnerMemberID;

    public StoredBuffer(List<RuteGeoPoint> buffer, String polygonGroupID, String polygonMemberID, String polygonInnerMemberID) {
        this.buffer = buffer;
        this.polygonGroupID = polygonGroupID;
        this.polygonMemberID = polygonMemberID;
        this.polygonInnerMemberID = polygonInnerMemberID;
    }
}
