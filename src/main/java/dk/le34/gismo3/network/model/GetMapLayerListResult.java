/*
 * Gson model of the layer-list reply. The status keys are StatusKode and StatusTekst, while the
 * Java fields use the English names statusCode and statusText.
 */
package dk.le34.gismo3.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMapLayerListResult {

    @Expose @SerializedName("StatusKode") public final int statusCode;
    @Expose @SerializedName("StatusTekst") public final String statusText;
    @Expose @SerializedName("LayerReferenceList") public final List<String> layerReferenceList;
    /**
     * The JSON key Message is read into noLayersMessage.
     */
    @Expose @SerializedName("Message") public final String noLayersMessage;

    public GetMapLayerListResult(int statusCode, String statusText, List<String> layerReferenceList, String noLayersMessage) {
        this.statusCode = statusCode;
        this.statusText = statusText;
        this.layerReferenceList = layerReferenceList;
        this.noLayersMessage = noLayersMessage;
    }

    /**
     * Unlike the static wrapper in GetLatestAppVersionResult, this is an inner class, so Java code
     * can construct it only through an enclosing GetMapLayerListResult instance. getMapLayerList
     * returns this wrapper, with the list object under the key GetMapLayerListResult.
     */
    public class GetMapLayerListResultWrapper {
        @Expose @SerializedName("GetMapLayerListResult") public final GetMapLayerListResult result;

        public GetMapLayerListResultWrapper(GetMapLayerListResult result) {
            this.result = result;
        }
    }
}
