/*
 * Lists local geo points fetched from DataAccess for the stored data dictionary id, token and last
 * known location, sorted, and lets the user either edit one or, for the logging feature, delete
 * its group. On a click, the point's feature is found in the data dictionary. For an ordinary
 * feature, the map is told to centre on the point, every attribute value is staged into default
 * SharedPreferences under per-type key prefixes, and FeatureActivity is started in edit mode with
 * the point parcelled in. An OK result from FeatureActivity, or a confirmed deletion, closes this
 * screen with RESULT_OK. onResume reloads the list each time the screen comes to the front.
 */
package dk.le34.gismo3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import dk.evbefen.openlayers3.model.OLPoint;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.adapter.GeoPointAdapter;
import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.utilities.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.parceler.Parcels;

public class FeatureListLocalActivity extends BaseActivity {
	private ListView m_ListGeoPoint;
	private GeoPointAdapter m_AdapterGeoPoint;
	private ArrayList<RuteGeoPoint> m_Items = new ArrayList<RuteGeoPoint>();
	/**
	 * Request code that onActivityResult matches against FeatureActivity's result.
	 */
	private final int FEATURE_ACTIVITY_BROADCAST = 2224;
	private GismoHeaderView m_GismoHeaderView;
	private Button m_ButtonFortryd;
	private SharedPreferences m_Pref;
	/**
	 * A single editor is reused for all writes in the click handler; each commit() writes
	 * synchronously.
	 */
	private SharedPreferences.Editor m_Editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feature_list);
		
		m_Pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		m_Editor = m_Pref.edit();

		m_GismoHeaderView = findViewById(R.id.gismo_header);
		m_ListGeoPoint = findViewById(R.id.list_geopoint);
		// The adapter shares m_Items, which onResume fills.
		m_AdapterGeoPoint = new GeoPointAdapter(FeatureListLocalActivity.this, m_Items,GlobalState.getAppConfiguration().CurrentAppConfiguration.DataDictionary.Features, 1);
		m_ListGeoPoint.setAdapter(m_AdapterGeoPoint);
		
		m_ButtonFortryd = findViewById(R.id.button_cancel);
		
		m_GismoHeaderView.setHeaderText(GlobalState.getAppConfiguration().CurrentAppConfiguration.Name);
		m_GismoHeaderView.installAsActionBar(this);
		
		m_ListGeoPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				final RuteGeoPoint rgp = m_Items.get(position); // Used internal in anonymous class
				// Features are scanned by ID. The edit branch breaks out after its first match;
				// the delete branch does not.
				for (Feature f : GlobalState.getAppConfiguration().CurrentAppConfiguration.DataDictionary.Features) {
					if(rgp.FeatureId == f.ID){
						// A point whose feature's mapped name equals the LOGNING_FEATURE
						// preference is offered for deletion instead of editing.
						if(f.Name_Mapped.equals(m_Pref.getString("LOGNING_FEATURE", ""))){
							makeDialog(rgp.GroupId);
						} else {
							List<OLPoint> markers = new ArrayList<OLPoint>();
							markers.add(new OLPoint(rgp.Latitude, rgp.Longitude, rgp.Longitude));
							GlobalState.mapHelper.centerOnClickMap = markers;
							// Flags the map to refresh and centre on this single marker.
							GlobalState.mapHelper.isMapRefresh = true;
							m_Editor.putInt("FEATURE_ID", rgp.FeatureId);
							m_Editor.putString("GROUP_ID", rgp.GroupId);
				            m_Editor.commit();
				            
				            // The first pass clears each attribute's key so that no value from a
				            // previously edited point remains. Types not listed here get no key.
				            // File attributes also reset the renew flag and thumbnail, which the
				            // second pass never sets.
				            for (Attribute a : f.Attributes) {
								if(a.AttributeTypeName.equals("TextAttribute")){
									m_Editor.putString("EDIT_" + a.ID, "");
								} else if(a.AttributeTypeName.equals("MenuAttribute")){
									m_Editor.putString("MENU_" + a.ID, "");
								} else if(a.AttributeTypeName.equals("FileAttribute")){
									m_Editor.putString("PICTURE_" + a.ID, "");
									m_Editor.putBoolean("PICTURE_RENEW_" + a.ID, false);
									m_Editor.putString("PICTURE_THUMB_" + a.ID, "");
								} else if(a.AttributeTypeName.equals("DateAttribute")){
									m_Editor.putString("DATE_" + a.ID, "");
									m_Editor.putString("DATE_DB_" + a.ID, "");
								} else if(a.AttributeTypeName.equals("TimeAttribute")){
									m_Editor.putString("TIME_" + a.ID, "");
								} else if(a.AttributeTypeName.equals("NumericAttribute")){
									m_Editor.putString("NUMMER_" + a.ID, "");
								} else if(a.AttributeTypeName.equals("ImageAngleAttribute")){
									m_Editor.putString("PICTURE_ANGLE_" + a.ID, "");
								} else if(a.AttributeTypeName.equals("CheckboxAttribute")){
									m_Editor.putString("CHECKBOX_" + a.ID, String.valueOf(false));
								}
							}
				            
				            m_Editor.commit();
 
				            // The second pass writes the point's stored value for each attribute,
				            // taking the first match by attribute ID, or "" when the point has no
				            // value for it.
				            for (Attribute a : f.Attributes) {
				            	String Value = "";
				            	for (AttributeValue at : rgp.Attributes) {
				            		if(at.AttributeId == a.ID){
				            			Value = at.AttributeValue;
				            			break;
				            		}
								}
				            	
				            	
								if(a.AttributeTypeName.equals("TextAttribute")){
									m_Editor.putString("EDIT_" + a.ID, Value); 
								} else if(a.AttributeTypeName.equals("MenuAttribute")){
									m_Editor.putString("MENU_" + a.ID, Value);
								} else if(a.AttributeTypeName.equals("FileAttribute")){
									m_Editor.putString("PICTURE_" + a.ID, Value);
								} else if(a.AttributeTypeName.equals("DateAttribute")){
									m_Editor.putString("DATE_" + a.ID, Value);
									// The display key and the DB date key both receive the same
									// raw stored string.
									m_Editor.putString("DATE_DB_" + a.ID, Value);
								} else if(a.AttributeTypeName.equals("TimeAttribute")){
									m_Editor.putString("TIME_" + a.ID, Value);
								} else if(a.AttributeTypeName.equals("NumericAttribute")){
									m_Editor.putString("NUMMER_" + a.ID, Value);
								} else if(a.AttributeTypeName.equals("ImageAngleAttribute")){
									m_Editor.putString("PICTURE_ANGLE_" + a.ID, Value);		
								} else if(a.AttributeTypeName.equals("CheckboxAttribute")){
									// parseBoolean is true only for "true" in any case, so "TRUE"
									// is stored as "true", while "1" or "" is stored as "false".
									m_Editor.putString("CHECKBOX_" + a.ID, String.valueOf(Boolean.parseBoolean(Value)));		
								}
							}
				            m_Editor.commit();
				            
				            // The click already runs on the UI thread, so runOnUiThread executes
				            // this immediately.
				            FeatureListLocalActivity.this.runOnUiThread(new Runnable() {
				  			  public void run() {
								  Intent myIntent = new Intent(view.getContext(), FeatureActivity.class); 
								  myIntent.putExtra("EDIT_MODE", true);
								  // The point is wrapped with Parceler under FeatureActivity's
								  // key, and EDIT_MODE marks the screen as editing existing data.
								  myIntent.putExtra(FeatureActivity.RUTE_GEO_POINT_EXTRA_KEY, Parcels.wrap(rgp));
								  startActivityForResult(myIntent, FEATURE_ACTIVITY_BROADCAST);
				  			  }
				  			});
				            break;
						}
					}
				}
			}
		});
		
		m_ButtonFortryd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeatureListLocalActivity.this.setResult(Activity.RESULT_CANCELED);
				FeatureListLocalActivity.this.finish();
			}
		});
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_AdapterGeoPoint = null;
	}
	
	/**
	 * The positive button deletes all records of the group through DataAccess using the stored
	 * token, then closes with RESULT_OK; the negative button only dismisses the dialog.
	 */
	private void makeDialog(final String group_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.registration_delete_confirmation));
		builder.setPositiveButton(getString(R.string.registration_delete_confirmation_positive), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				DataAccess da = new DataAccess(getBaseContext()); 
				String token = PreferencesHelper.getString("TOKEN", "");
				da.deleteByGroupId(group_id, token);
				
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		builder.setNegativeButton(getString(R.string.registration_delete_confirmation_negative), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FEATURE_ACTIVITY_BROADCAST) {
		    if (resultCode == Activity.RESULT_OK) {
		    	Utils.log("Data er ændret");
		        setResult(Activity.RESULT_OK);
				finish();
		    } else {
		    	// A non-OK result keeps the screen open, and onResume will reload the list.
		    	Utils.log("Data er ikke ændret vis liste");
		    }
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// finish() does not stop onResume, so the reload below still runs.
		if(GlobalState.getAppConfiguration().CurrentAppConfiguration == null){
			finish();
		}
		
		int DataDictionaryId = PreferencesHelper.getInt("DATA_DICTIONARY_ID", 0);
        String ClientToken = PreferencesHelper.getString("TOKEN", "");
		
		DataAccess db = new DataAccess(getBaseContext()); 
		// The list is re-queried on every resume, using the last known location held by the app
		// instance.
		ArrayList<RuteGeoPoint> rListGPs = db.getGeoPointsInBufferNoWFST(DataDictionaryId, ClientToken, GlobalState.getAppInsatnce().lastKnownLocation);
		
		// Sorts by RuteGeoPoint's natural ordering, which RuteGeoPoint's own comparison defines.
		Collections.sort(rListGPs);
		
		// Cleared before refilling so that repeated resumes do not duplicate points.
		m_Items.clear();
		
		for (RuteGeoPoint rgp : rListGPs) {
    		m_Items.add(rgp);
    	}
		
		m_AdapterGeoPoint.notifyDataSetChanged();
	}
}
