/*
 * Lets the user choose an app configuration, loads it through Gismo3Service and then opens
 * MapActivity. onResume registers a receiver for the load's OK and FAILED broadcasts, then either
 * opens the map at once when GlobalState already holds the stored configuration, starts a load for
 * a stored DATA_DICTIONARY_ID above zero, or fills the list from DataAccess for the stored email.
 * Tapping an item saves its id, user guide address and center tracking flag, then starts the same
 * load. The receiver closes the progress dialog and opens the map on success, or resets the id to
 * 0 and refills the list on failure; onPause unregisters it.
 */
package dk.le34.gismo3.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.Gismo3Service;
import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.data.AppConfig;
import dk.le34.gismo3.utilities.PreferencesHelper;

import java.util.ArrayList;

public class ConfigurationActivity extends BaseActivity
{
	private GismoHeaderView m_Header;

	private SharedPreferences m_Pref;
	private SharedPreferences.Editor m_Editor;


	/**
	 * Backing list of m_Adapter; populate refills it in place so the adapter shows the new items
	 * after notifyDataSetChanged.
	 */
	private ArrayList<AppConfig> m_Items = new ArrayList<AppConfig>();
	private ArrayAdapter<AppConfig> m_Adapter;
	private ListView m_ListConfiguration;
	private ProgressDialog m_Progress;
	private boolean m_IsProgress;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Request no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.configuration);
		m_Header = findViewById(R.id.layout_header);
		m_Header.setHeaderText(getString(R.string.select_configuration));
		m_Header.installAsActionBar(this);
		m_Pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		m_ListConfiguration = findViewById(R.id.list_configuration);
		m_Adapter = new ArrayAdapter<AppConfig>(this, R.layout.configuration_item, R.id.text_configuration_name, m_Items);
		m_ListConfiguration.setAdapter(m_Adapter);
		m_ListConfiguration.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes m_Items directly because the adapter displays that same list.
				AppConfig item = m_Items.get(position);
				m_Editor = m_Pref.edit();
				m_Editor.putInt("DATA_DICTIONARY_ID", item.Id);
				// The guide address is looked up under "GISMO" plus the id, e.g. id 12 reads
				// "GISMO12", and is stored empty when absent.
				m_Editor.putString("KEY_USER_GUIDE_URL", PreferencesHelper.getString("GISMO" + item.Id, ""));
				m_Editor.putBoolean("CENTER_TRACKING", true);
				m_Editor.commit();

				String email = m_Pref.getString("EMAIL", "");
				showProgressDialog(getString(R.string.wait), getString(R.string.text_loading) + "...");
				// The load request is marked by the LOAD_DATA_DICTIONARY category and carries the
				// configuration id and the stored email.
				Intent intent = new Intent(view.getContext(), Gismo3Service.class);
				intent.addCategory("dk.le34.gismo.LOAD_DATA_DICTIONARY");
				intent.putExtra("ID", item.Id);
				intent.putExtra("EMAIL", email);
				startService(intent);	
			}
		});
	}

	private BroadcastReceiver m_Receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Dismissed before the action is checked, so both success and failure close the
			// dialog.
			if(m_Progress != null)
				m_Progress.dismiss();
			
			Utils.log("Receiver modtog " + intent.getAction());
			if(intent.getAction().equals("dk.le34.gismo.LOAD_DATA_DICTIONARY_OK"))
			{
				Intent mapIntent = new Intent(getBaseContext(), MapActivity.class);
				startActivity(mapIntent);
				// Finishing removes this screen, so going back from the map does not return to the
				// list.
				finish();
			}
			else if(intent.getAction().equals("dk.le34.gismo.LOAD_DATA_DICTIONARY_FAILED"))
			{
				String error = intent.getStringExtra("ERROR");
				showToast(getString(R.string.error_loading_config) + " " + error);
				// The list is shown again, so another configuration can be chosen.
				m_Editor = m_Pref.edit();
				// An id of 0 makes the next onResume show the list instead of loading again.
				m_Editor.putInt("DATA_DICTIONARY_ID", 0);
				m_Editor.commit();
				populate();
			}
		}
	};

	private void showProgressDialog(String title, String message)
	{
		// A dialog still open from an earlier load, such as one before a pause, is closed first.
		if(m_Progress != null)
			m_Progress.dismiss();
		m_Progress = ProgressDialog.show(this, title, message);
		m_IsProgress = true;
	}

	private void showToast(String text)
	{
		Toast toast = Toast.makeText(ConfigurationActivity.this, text, Toast.LENGTH_LONG);
		toast.show();
	}

	private void populate()
	{
		String email = m_Pref.getString("EMAIL", "");
		DataAccess da = new DataAccess(getBaseContext());
		ArrayList<AppConfig> items = da.getAppConfigurations(email);

		if(items.size() > 0)
		{
			// A non-empty result replaces the old list completely rather than adding to it.
			m_Items.clear();
			for(AppConfig item : items)
			{
				m_Items.add(item);
			}

			m_Adapter.notifyDataSetChanged();
		} else
		{
			// No configurations available: clear the token and close once the dialog is dismissed
			m_Editor = m_Pref.edit();
			m_Editor.putString("TOKEN", "");
			m_Editor.commit();
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.na_available_configs)).setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					ConfigurationActivity.this.finish();
				}
			}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			}).show();
		}
	}

	@Override
	protected boolean isHomeAsUpEnabled()
	{
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			IntentFilter filter = new IntentFilter();

			filter.addAction("dk.le34.gismo.LOAD_DATA_DICTIONARY_OK");
			filter.addAction("dk.le34.gismo.LOAD_DATA_DICTIONARY_FAILED");
			// Registered before any load starts here, so the broadcast that load sends can reach
			// this receiver.
			registerReceiver(m_Receiver, filter);

			int dataDictionaryId = m_Pref.getInt("DATA_DICTIONARY_ID", 0);
			if(dataDictionaryId > 0)
			{
				String email = m_Pref.getString("EMAIL", "");
				if(GlobalState.getAppConfiguration().CurrentAppConfiguration != null)
				{
					// When the loaded configuration already matches the stored id, the map opens
					// without loading it again; a different or missing one is loaded first.
					if(GlobalState.getAppConfiguration().CurrentAppConfiguration.Id == dataDictionaryId)
					{
						Intent i = new Intent(this, MapActivity.class);
						startActivity(i);
						finish();

					}
					else
					{
						showProgressDialog(getString(R.string.wait), getString(R.string.text_loading) + "...");
						Intent intent = new Intent(this, Gismo3Service.class);
						intent.addCategory("dk.le34.gismo.LOAD_DATA_DICTIONARY");
						intent.putExtra("ID", dataDictionaryId);
						intent.putExtra("EMAIL", email);
						startService(intent);
					}
				}
				else
				{
					showProgressDialog(getString(R.string.wait), getString(R.string.text_loading) + "...");
					Intent intent = new Intent(this, Gismo3Service.class);
					intent.addCategory("dk.le34.gismo.LOAD_DATA_DICTIONARY");
					intent.putExtra("ID", dataDictionaryId);
					intent.putExtra("EMAIL", email);
					startService(intent);
				}
			}
			else
				populate();
		}
		catch(Exception ex)
		{
			// Errors from registering, DataAccess or starting the service only show a toast and
			// leave this screen open.
			showToast(getString(R.string.error_loading_config) + " " + ex.getMessage());
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			// unregisterReceiver throws when the receiver is not registered, for example when
			// onResume failed before registering it; that case is ignored.
			unregisterReceiver(m_Receiver);
		}
		catch(Exception ex)
		{
		}
	}
}
