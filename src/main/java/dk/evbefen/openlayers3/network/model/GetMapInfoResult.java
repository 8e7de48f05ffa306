/*
 * Gson model for the map info payload: the control and layer lists plus a status code and status
 * text.
 */
package dk.evbefen.openlayers3.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetMapInfoResult {


    /**
     * The field initialisers start both lists empty, so a payload without these keys still yields
     * empty lists rather than null.
     */
    @SerializedName("Controls")
    @Expose
    public List<Control> controls = new ArrayList<>();
    @SerializedName("Layers")
    @Expose
    private List<Layer> layers = new ArrayList<>();

    @SerializedName("StatusTekst")
    @Expose
    private String statusTekst;

    @SerializedName("StatusKode")
    @Expose
    private int statusCode;


    /**
     * @return The controls
     */
    public List<Control> getControls() {
        return controls;
    }

    /**
     * @return The layers
     */
    public List<Layer> getLayers() {
        return layers;
    }


    /**
     * Boxes the primitive field, so a missing "StatusKode" reads as 0, never null.
     */
    public Integer getStatusKode() {
        return statusCode;
    }

    public String getStatusTekst() {
        // A missing text becomes "", so callers can show or join it without a null check.
        return statusTekst == null ? "" : statusTekst;
    }

}
