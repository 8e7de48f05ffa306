/*
 * Lets the user pick one value for a menu attribute of the feature whose id is stored under
 * FEATURE_ID, and saves that choice for the current group. onCreate looks up the feature, takes
 * its first attribute and builds the list adapter from it. onResume reads EDIT_MODE from the
 * intent and refills the item names. Tapping a row calls save, which writes the value through
 * DataAccess, may change the group's theme colour, sets MODE back to MapActivity.MAP_MODE_NORMAL
 * and finishes. Delete always clears the group's data through deleteByGroupId and resets MODE;
 * Cancel does the same only when not in edit mode.
 */
package dk.le34.gismo3.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.adapter.QuickListAdapter;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.data.FeatureTheme;
import dk.le34.gismo3.data.MenuAttribute;
import dk.le34.gismo3.data.MenuItem;

import java.util.ArrayList;

public class QuickListActivity extends BaseActivity
{
    /**
     * Names of the attribute's items, rebuilt in each onResume; the adapter is built from
     * m_Attribute itself, not from this list.
     */
    private ArrayList<String>     m_Items;
    private QuickListAdapter      m_Adapter;
    private MenuAttribute         m_Attribute;
    private Feature               m_Feature;
    private GismoHeaderView       m_GismoHeaderView;
    private Button                m_ButtonCancel;
    private Button                m_ButtonDelete;
    private ListView              m_ListView;
    private TextView              m_TextQuick;
    private SharedPreferences     m_Pref;
    private SharedPreferences.Editor m_Editor;
    /**
     * Taken from the EDIT_MODE intent extra in onResume; it controls whether Delete is visible and
     * whether Cancel deletes the group's data.
     */
    private boolean               m_EditMode;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quick_list);
        
        m_Pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        m_Editor = m_Pref.edit();
        // Falls back to -1 when no feature id has been stored.
        int featureId = m_Pref.getInt("FEATURE_ID", -1);
        Utils.log("Feature id " + featureId);
        // find currently selected feature
        m_Feature = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(featureId);
        // first attribute is QuickList type
        m_Attribute = (MenuAttribute)m_Feature.Attributes.get(0);
        
        m_TextQuick = findViewById(R.id.text_quick);
        m_TextQuick.setText(m_Feature.Name);
        
        m_ButtonCancel = findViewById(R.id.button_cancel);
        m_ButtonDelete = findViewById(R.id.button_delete);
        m_GismoHeaderView = findViewById(R.id.gismo_header);
        m_Items = new ArrayList<String>();
        // The adapter gets the attribute and feature id rather than m_Items, so the rows it shows
        // come from the attribute.
        m_Adapter = new QuickListAdapter(this.getBaseContext(), m_Attribute, featureId);
        m_ListView = findViewById(R.id.list_quick);
        m_ListView.setAdapter(m_Adapter);

        m_ButtonCancel.setOnClickListener(new View.OnClickListener()
        {
            
            public void onClick(View v)
            {
                // Outside edit mode, cancelling throws away the group that was being registered.
                // In edit mode it only closes the screen and keeps the stored data.
                if (!m_EditMode)
                {
                    // delete data of the current group
                    String groupId = m_Pref.getString("GROUP_ID", "");
                    String token = m_Pref.getString("TOKEN", "");
                    DataAccess da = new DataAccess(getBaseContext());
                    da.deleteByGroupId(groupId, token);
                    // reset mode
                    m_Editor.putInt("MODE", MapActivity.MAP_MODE_NORMAL);
                    // commit writes synchronously, so the reset MODE is stored before finish runs.
                    m_Editor.commit();
                }
                finish();
            }
        });
        
        // This button is shown only in edit mode (see onResume), and unlike Cancel it always
        // deletes the group's data.
        m_ButtonDelete.setOnClickListener(new View.OnClickListener()
        {
            
            public void onClick(View v)
            {
                // delete data of the current group
                String groupId = m_Pref.getString("GROUP_ID", "");
                String token = m_Pref.getString("TOKEN", "");
                DataAccess da = new DataAccess(getBaseContext());
                da.deleteByGroupId(groupId, token);
                // reset mode
                m_Editor.putInt("MODE", MapActivity.MAP_MODE_NORMAL);
                m_Editor.commit();

                finish();
            }
        });
        
        m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                // get selected item
                MenuItem mi = m_Attribute.Items.get(position);
                save(mi);
            }
        }); 
        
        m_GismoHeaderView.setHeaderText(GlobalState.getAppConfiguration().CurrentAppConfiguration.Name);
        m_GismoHeaderView.installAsActionBar(this);
    }
    
    
    /**
     * Stores the selected item as attribute value and finishes.
     * @param mi the selected item
     */
    private void save(MenuItem mi)
    {
        String groupId = m_Pref.getString("GROUP_ID", "");
        String token = m_Pref.getString("TOKEN", "");
        // Falls back to -1 when no data dictionary id has been stored.
        int dictionaryId = m_Pref.getInt("DATA_DICTIONARY_ID", -1);
        DataAccess da = new DataAccess(getBaseContext());
        String onlyCreate = "";
        // A positive WFSTFeature makes the write pass "CREATE" as onlyCreate; otherwise an empty
        // string is passed.
        if (m_Feature.WFSTFeature > 0) // WFST feature: mark as CREATE
            onlyCreate = "CREATE";
        String accuracy = "";
        
        ArrayList<FeatureTheme> featureThemes = GlobalState.getAppConfiguration().CurrentAppConfiguration
                .getFeatureThemes(m_Feature.ID);
        // With exactly one theme, its colour icon is applied whatever the chosen value is. The
        // loop below can still apply it again, or apply another theme's icon.
        if (featureThemes.size() == 1)
        {
            FeatureTheme ft = featureThemes.get(0);
            da.updateTema(groupId, ft.ColorIcon);
        }
        da.addOrUpdateAttributeValue(m_Attribute.ID, groupId, mi.Name, "", dictionaryId, token, onlyCreate, accuracy);
        
        // A theme applies when it is bound to this attribute and its value equals the chosen name.
        // Example: themes A (value "Red") and B (value "Blue") on this attribute; choosing "Blue"
        // calls updateTema with B's icon only. If several themes match, the last one in the list
        // is applied last.
        for (FeatureTheme ft : featureThemes)
        {
            if (ft.AttributeId == m_Attribute.ID)
            	{
            	// Throws NullPointerException if a matching theme's AttributeValue is null.
            	if (ft.AttributeValue.equals(mi.Name))
            		{
            		Utils.log("OPDATER FARVE UDFRA ATTR");
            		da.updateTema(groupId, ft.ColorIcon);
            		}
            	}
        }

        // reset mode
        m_Editor.putInt("MODE", MapActivity.MAP_MODE_NORMAL);
        m_Editor.commit();

        finish();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Read on every resume, so the intent's flag decides whether Delete is shown.
        m_EditMode = getIntent().getBooleanExtra("EDIT_MODE", false);
        Utils.log("EDIT_MODE " + m_EditMode);
        if (m_EditMode)
            m_ButtonDelete.setVisibility(View.VISIBLE);
        else
            m_ButtonDelete.setVisibility(View.GONE);
        
        // fill item list
        m_Items.clear();
        // Rebuilt from scratch on each resume, so returning to this screen does not add duplicate
        // names.
        for (MenuItem mi : m_Attribute.Items)
        {
            m_Items.add(mi.Name);
        }
        m_Adapter.notifyDataSetChanged();
    }
    

}
