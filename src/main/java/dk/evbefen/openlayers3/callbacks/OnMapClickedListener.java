/*
 * Listener handed a list of integer IDs for clicked features.
 */
package dk.evbefen.openlayers3.callbacks;

import java.util.List;

public interface OnMapClickedListener {
    void onFeatureClicked(List<Integer> featureID);
}
