/*
 * Lists the items of one MenuAttribute as rows, each showing the item's displayName, or its Name
 * when displayName is empty. The constructor fetches the feature themes for the given feature ID
 * once from the global app configuration. When the QUICKLIST_STYLE preference is on (it defaults
 * to true), a row whose item Name equals a theme's AttributeValue for this attribute gets that
 * theme's ColorIcon as background and black text.
 */
package dk.le34.gismo3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.FeatureTheme;
import dk.le34.gismo3.data.MenuAttribute;
import dk.le34.gismo3.data.MenuItem;
import dk.le34.gismo3.utilities.PreferencesHelper;

import java.util.List;

public class QuickListAdapter extends BaseAdapter {
    private Context m_Context;
    private List<MenuItem> m_Items;
    private MenuAttribute m_Attribute;
    private List<FeatureTheme> m_Temaer;

    public QuickListAdapter(Context context, MenuAttribute attribute, int featureId) {
        m_Context = context;
        m_Attribute = attribute;
        // Holds the attribute's own item list by reference, so the row count follows that list.
        m_Items = attribute.Items;
        // Themes are read only here. Configuration changes made after construction are not seen by
        // this adapter.
        m_Temaer= GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeatureThemes(featureId);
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
        ListView lw = (ListView)parent;
        MenuItem item = m_Items.get(position);
        LinearLayout rowView = (LinearLayout) LayoutInflater.from(m_Context).inflate(R.layout.quick_list_item, parent, false);
        TextView textView = rowView.findViewById(R.id.text_item);
        String txt = TextUtils.isEmpty(item.displayName) ? item.Name : item.displayName;
        textView.setText(txt);
        // Gives each row's text view an ID derived from its position. For example, position 3 gets
        // 1003.
        textView.setId(position+1000);

        if(PreferencesHelper.getBoolean("QUICKLIST_STYLE",true)) {
            for (FeatureTheme tema : m_Temaer) {
                // Matching needs both the theme's attribute ID and its value to equal the item's
                // Name (not its displayName). Only the first matching theme is applied.
                if (tema.AttributeId == m_Attribute.ID && tema.AttributeValue.equals(item.Name)) {
                    textView.setTextColor(Color.BLACK);
                    // Color.parseColor throws IllegalArgumentException if ColorIcon is not a color
                    // string it recognises.
                    rowView.setBackgroundColor(Color.parseColor(tema.ColorIcon));

                    break;
                }
            }
        }
        return rowView;
    }
}
