/*
 * Builds one list row per RuteGeoPoint, with a name line taken from the Feature whose ID equals
 * the point's FeatureId and an info line chosen by the type given to the constructor. getView
 * scans m_Features for that match. When the feature's first attribute is a menu attribute and the
 * point carries attribute values, the point's first value is appended to the name. Type 0 shows
 * the point's WFSTFeatureId and type 1 shows a whole-number distance; any other type sets no info
 * text.
 */
package dk.le34.gismo3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.data.RuteGeoPoint;

import java.util.ArrayList;

/**
 * Denne adapter er ansvarlig for at lave en liste med navne på features for de givne punkter.
 */
public class GeoPointAdapter extends BaseAdapter {
    private ArrayList<RuteGeoPoint> m_Items;
    private ArrayList<Feature> m_Features;
    private Context m_Context;
    /**
     * Selects the info line: 0 for WFSTFeatureId, 1 for distance.
     */
    private int m_Type = 0;

    public GeoPointAdapter(Context context, ArrayList<RuteGeoPoint> items, ArrayList<Feature> features, int type) {
        m_Context = context;
        m_Items = items;
        m_Features = features;
        m_Type = type;
    }

    @Override
    public int getCount() {
        return m_Items.size();
    }

    @Override
    public Object getItem(int position) {
        return m_Items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RuteGeoPoint item = m_Items.get(position);
        // A new row is inflated on every call. Passing parent with attach=false gives the row the
        // parent's layout params without adding it to the parent.
        RelativeLayout rowView = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.geopoint_item, parent, false);
        TextView nameText = rowView.findViewById(R.id.text_geopoint_name);
        TextView infoText = rowView.findViewById(R.id.text_geopoint_info);
        // The scan is linear and the first feature with a matching ID wins. If no feature matches,
        // both text views are left without text set.
        for (Feature feature : m_Features) {
            if (feature.ID == item.FeatureId) {
                // Only the feature's first attribute is checked, by comparing its type name with
                // "MenuAttribute". Example: a feature named "Brønd" and a point whose first value
                // is "Defekt" show "Brønd (Defekt)".
                if (feature.Attributes.size() > 0 && feature.Attributes.get(0).AttributeTypeName.equals(AttributeType.MENU_ATTRIBUTE.getTextRepresentation())) {
                    if(item.Attributes.size()>0) {
                        nameText.setText(feature.Name + " (" + item.Attributes.get(0).AttributeValue + ")");
                    }else{
                        nameText.setText(feature.Name);
                    }
                } else {
                    nameText.setText(feature.Name);
                }
                if(m_Type==0) {
                    infoText.setText(item.WFSTFeatureId);
                } else if(m_Type==1){
                    // The distance is cut at the first dot of its string form, which drops the
                    // fraction without rounding. For example, 12.7 becomes "12.7" and then "12".
                    String dist = "" + item.Distance;
                    if(dist.indexOf(".")>-1) {
                        dist = dist.substring(0, dist.indexOf("."));
                    }

                    infoText.setText(m_Context.getString(R.string.distance) + " " + dist + " " + m_Context.getString(R.string.distance_unit));
                }
                // Stops after the first matching feature, so any later duplicates of the same ID
                // are ignored.
                break;
            }
        }
        return rowView;
    }
}
