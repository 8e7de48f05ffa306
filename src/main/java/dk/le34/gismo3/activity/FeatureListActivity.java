/*
 * Shows the WFST registrations held in the global app configuration as a list and opens the one
 * the user picks, in PointInfoActivity when point info is active and otherwise in
 * FeatureEditActivity for editing. onCreate loads the app configuration from DataAccess when
 * global state has none and binds the adapter to m_Items. When there is exactly one registration,
 * it skips the list and opens that registration directly. onResume refills m_Items from the global
 * registrations; in point-info mode it keeps only those that have a matching point-info layer.
 * Before a registration is opened, its index in the global list is stored in
 * GlobalState.CurrentFeaturePos, and an OK result from the edit screen is passed back to this
 * activity's caller.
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

import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.adapter.WFSTRegistrationAdapter;
import dk.le34.gismo3.data.PointInfoLayer;
import dk.le34.gismo3.data.WFSTRegistration;
import dk.le34.gismo3.utilities.CrashlyticsUtils;

import java.util.ArrayList;

public class FeatureListActivity extends BaseActivity {
	private ListView m_ListGeoPoint;
	private WFSTRegistrationAdapter m_AdapterGeoPoint;
	private ArrayList<WFSTRegistration> m_Items = new ArrayList<WFSTRegistration>();
	/**
	 * Request code that onActivityResult uses to recognise the edit screen's result.
	 */
	private final int WFST_BROADCAST = 3334;
	private GismoHeaderView m_GismoHeaderView;
	private Button m_ButtonFortryd;
	private SharedPreferences m_Pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feature_list);
		Utils.log("FeatureListActivity onCreate");
		m_Pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int DataDictionaryId = m_Pref.getInt("DATA_DICTIONARY_ID", 0);
		String Email = m_Pref.getString("EMAIL", "");
		// The configuration is loaded from local data only when global state lacks it, using the
		// dictionary id and email from default preferences (0 and "" when unset); later lines
		// dereference CurrentAppConfiguration.
		if (GlobalState.getAppConfiguration().CurrentAppConfiguration == null) {
			DataAccess da = new DataAccess(getBaseContext());
			GlobalState.getAppConfiguration().CurrentAppConfiguration = da.getAppConfiguration(DataDictionaryId, Email);
		}
		// finish() only schedules closing, so the rest of onCreate still runs after it.
		if (GlobalState.getAppConfiguration().CurrentWFSTRegistrations != null && GlobalState.getAppConfiguration().CurrentWFSTRegistrations.size() == 0) {
			finish();
		}
		m_GismoHeaderView = findViewById(R.id.gismo_header);
		m_ListGeoPoint = findViewById(R.id.list_geopoint);
		// The adapter shares m_Items, which stays empty until onResume fills it.
		m_AdapterGeoPoint = new WFSTRegistrationAdapter(FeatureListActivity.this, m_Items, GlobalState.getAppConfiguration().CurrentAppConfiguration.DataDictionary.Features, 0);
		m_ListGeoPoint.setAdapter(m_AdapterGeoPoint);
		m_ButtonFortryd = findViewById(R.id.button_cancel);
		
		m_GismoHeaderView.setHeaderText(GlobalState.getAppConfiguration().CurrentAppConfiguration.Name);
		m_GismoHeaderView.installAsActionBar(this);
		
		m_ListGeoPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final WFSTRegistration wfstReg = m_Items.get(position);
				// A missing feature definition only blocks opening in edit mode: it is logged to
				// Crashlytics and an error dialog is shown instead of opening the registration.
				if(GlobalState.getAppConfiguration().PointInfoActive == false && GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(wfstReg.FeatureId) == null){

					FeatureListActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							CrashlyticsUtils.logE(new Exception("Feature is null when creating edit attribute. Feature ID " + wfstReg.FeatureId));
							new AlertDialog.Builder(FeatureListActivity.this).setTitle(getString(R.string.feature_config_error_dialog_title)).setMessage(getString(R.string.feature_config_error_dialog_message)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						        @Override
						        public void onClick(DialogInterface dialog, int which) {
						            dialog.dismiss();
						        }
						     }).show();
						}
					});
					
					return;
				}
				// position refers to the possibly filtered m_Items, so the index is looked up in
				// the full global list; indexOf returns the first equal entry.
				GlobalState.CurrentFeaturePos = GlobalState.getAppConfiguration().CurrentWFSTRegistrations.indexOf(wfstReg);
				wfstOpenFeature();
			}

		});
		
		m_ButtonFortryd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeatureListActivity.this.setResult(Activity.RESULT_CANCELED);
				FeatureListActivity.this.finish();
			}
		});
		
		// With a single registration the list is skipped, and onResume also returns early, so the
		// list stays empty. In point-info mode, finish() is requested but execution falls through,
		// so PointInfoActivity is still started as this activity closes.
		if(GlobalState.getAppConfiguration().CurrentWFSTRegistrations.size() == 1){
			if(GlobalState.getAppConfiguration().PointInfoActive == true){
				
				WFSTRegistration wfstReg = GlobalState.getAppConfiguration().CurrentWFSTRegistrations.get(0);
				wfstReg.PointInfoLayerSetup = GetLayerSetup(GlobalState.getAppConfiguration().CurrentAppConfiguration.PointInfoLayers, wfstReg.WFSTFeatureId);
				FeatureListActivity.this.finish();
			}
			
			GlobalState.CurrentFeaturePos = 0;
			wfstOpenFeature();
		}
	}
	
	private void wfstOpenFeature() {
		Utils.log("FeatureListActivity wfstOpenFeature");
		// PointInfoActivity is started without a request code, so only the edit screen's result
		// ever reaches onActivityResult.
		if(GlobalState.getAppConfiguration().PointInfoActive == true){
			startActivity(new Intent(FeatureListActivity.this, PointInfoActivity.class));
		} else {
			startActivityForResult(new Intent(FeatureListActivity.this, FeatureEditActivity.class), WFST_BROADCAST);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.log("FeatureListActivity onActivityResult");
		if (requestCode == WFST_BROADCAST) {
		    // RESULT_OK means the data changed: propagate it to the caller and close.
		    if (resultCode == Activity.RESULT_OK) {
		    	Utils.log("Data er ændret");
		        setResult(Activity.RESULT_OK);
				finish();
		    } else {
		    	
		    	// On cancel with a single registration there is no list to go back to, so this
		    	// screen closes too; otherwise it stays to show the list.
		    	if(GlobalState.getAppConfiguration().CurrentWFSTRegistrations.size() == 1){
		    		
					finish();
					
				} else {
			    Utils.log("Data er ikke ændret vis liste");
		    	}
		    }
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Utils.log("FeatureListActivity onResume");
		// Cleared before every refill so that returning from an opened feature does not duplicate
		// entries.
		m_Items.clear();
		if(GlobalState.getAppConfiguration().CurrentWFSTRegistrations.size() == 1){
			return;
		}
		
		if(GlobalState.getAppConfiguration().PointInfoActive == true){
			for (WFSTRegistration wfstReg : GlobalState.getAppConfiguration().CurrentWFSTRegistrations) {
				
				PointInfoLayer pil = GetLayerSetup(GlobalState.getAppConfiguration().CurrentAppConfiguration.PointInfoLayers, wfstReg.WFSTFeatureId);
				
				// In point-info mode, registrations without a matching layer are left out of the
				// list.
				if(pil != null){
					wfstReg.PointInfoLayerSetup = pil;
					m_Items.add(wfstReg);	
				}
				
	    	}	
		} else {
			for (WFSTRegistration wfstReg : GlobalState.getAppConfiguration().CurrentWFSTRegistrations) {
	    		m_Items.add(wfstReg);
	    	}
		}
		
		m_AdapterGeoPoint.notifyDataSetChanged();
	}
	
	// Returns the last layer whose WFS type name contains the type part (before the first '.') of the feature id
	private PointInfoLayer GetLayerSetup(ArrayList<PointInfoLayer> pointInfoLayers, String wfstFeatureId){
		Utils.log("FeatureListActivity GetLayerSetup");
		// For "Trees.42" the type part is "trees"; with layers "TreesOld" and "city_trees" both
		// match, and city_trees, being later, wins. An id with no dot uses the whole id, and null
		// is returned when nothing matches.
		String[] result = wfstFeatureId.split("\\.");
		String selectedLayer = result[0];

		PointInfoLayer selectedPointInfoLayer = null;
		
		for (PointInfoLayer pil : pointInfoLayers) {
			if(pil.WFSFeatureTypeName.toLowerCase().contains(selectedLayer.toLowerCase())){
				selectedPointInfoLayer = pil;
			}
		}	
		
		return selectedPointInfoLayer;
	}
}
