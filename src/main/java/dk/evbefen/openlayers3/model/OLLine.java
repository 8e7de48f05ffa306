/*
 * Mutable line made of ordered points plus an uploaded flag. toWKT hands the line to OLWKTWriter,
 * which writes its points in order as a LINESTRING.
 */
package dk.evbefen.openlayers3.model;

import dk.evbefen.openlayers3.OLWKTWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OLLine extends OLGeometry {
    private List<OLPoint> linePoints =new ArrayList<>();
    private boolean isUploaded =false;

    public OLLine() {
    }

    public OLLine(List<OLPoint> linePoints) {
        // The given list itself is kept, so later addPointsToLine calls also change the caller's
        // list.
        this.linePoints = linePoints;
    }

    public OLLine(OLPoint... linePoints) {
        // The varargs are copied into an ArrayList because Arrays.asList is fixed-size and add on
        // it would throw.
        this.linePoints = new ArrayList<>(Arrays.asList(linePoints));
    }

    public void addPointsToLine(OLPoint point) {
        this.linePoints.add(point);
    }

    public List<OLPoint> getLinePoints() {
        return linePoints;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    /**
     * True when the line holds at least one point.
     */
    public boolean hasAnyLines(){
        return linePoints.size()!=0;
    }

    @Override
    public String toWKT() {
        return OLWKTWriter.writeLine(this);
    }
}
