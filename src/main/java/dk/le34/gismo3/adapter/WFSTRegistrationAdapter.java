/*
 * Builds rows for WFSTRegistration items in the same row layout as the geo point list: a name line
 * and an info line. The global PointInfoActive flag, read on every getView call, picks where the
 * name comes from. When the flag is off, the name is the Feature matched by FeatureId, and
 * WFSTFeatureId is shown only if a feature matches. When it is on, the name is a header value
 * found by GetHeaderName in the registration's point-info layer setup, falling back to the start
 * of WFSTFeatureId, and WFSTFeatureId is always shown as info.
 */
package dk.le34.gismo3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.data.PointInfoAttribute;
import dk.le34.gismo3.data.WFSTRegistration;

import java.util.ArrayList;

public class WFSTRegistrationAdapter extends BaseAdapter {
    private ArrayList<WFSTRegistration> m_Items;
    private ArrayList<Feature> m_Features;
    private Context m_Context;
    private int m_Type = 0;

    public WFSTRegistrationAdapter(Context context, ArrayList<WFSTRegistration> items, ArrayList<Feature> features, int type) {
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
        WFSTRegistration item = m_Items.get(position);
        RelativeLayout rowView = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.geopoint_item, parent, false);
        TextView nameText = rowView.findViewById(R.id.text_geopoint_name);
        TextView infoText = rowView.findViewById(R.id.text_geopoint_info);

        // When point info is off, a registration with no matching feature gets no text on either
        // line.
        if(!GlobalState.getAppConfiguration().PointInfoActive){
            for (Feature feature : m_Features) {
                if (feature.ID == item.FeatureId) {
                    nameText.setText(feature.Name);
                    infoText.setText(item.WFSTFeatureId);
                    break;
                }
            }
        }else {
            String header = "";
            // With no point-info attributes the lookup is skipped and header stays empty, which
            // forces the fallback below.
            if(item.PointInfoLayerSetup.Attributes.size()>0){
                header = GetHeaderName(item.PointInfoLayerSetup.Attributes,item);
            }
            // Falls back to the text before the first dot of WFSTFeatureId; the dot is escaped
            // because split takes a regex. Example: "roads.17" gives "roads", and an ID without a
            // dot is used whole. A header value that is itself empty also falls back.
            nameText.setText(header.equals("")==true?item.WFSTFeatureId.split("\\.")[0]:header);
            infoText.setText(item.WFSTFeatureId);
        }
        return rowView;
    }

    /**
     * Walks the point-info attributes in order. For each one flagged UseAsHeader, it looks for a
     * registration value whose AttributeName equals that attribute's Name and returns the first
     * such value. A header attribute with no matching value does not stop the search. Returns ""
     * when nothing matches.
     */
    private String GetHeaderName(ArrayList<PointInfoAttribute> pointInfoAttributes,WFSTRegistration registration) {
        for (PointInfoAttribute pointInfoAttribute : pointInfoAttributes) {
            if(pointInfoAttribute.UseAsHeader){
                for (AttributeValue value : registration.Attributes) {
                    if(value.AttributeName.equals(pointInfoAttribute.Name)){
                        return value.AttributeValue;
                    }
                }
            }
        }
        return "";
    }
}
