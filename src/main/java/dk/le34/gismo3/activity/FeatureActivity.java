/*
 * Shows an editable form of attribute fields for one feature and saves the entered values to the
 * local database. The form is built from the feature's configured attributes, and values are taken
 * from a point passed in the intent extras when there is one; in edit mode a geometry row comes
 * first. The feature ID, group ID and token are read from default shared preferences, so they must
 * be set before this activity starts. On save, blank fields are filled from remembered values and
 * required fields are checked; then stored points and attribute values for the group are rewritten
 * and the activity finishes with RESULT_OK. Cancel outside edit mode, and a confirmed delete,
 * remove the group's records and finish with RESULT_CANCELED.
 */
package dk.le34.gismo3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.AttributeType;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.data.FeatureTheme;
import dk.le34.gismo3.data.FileAttribute;
import dk.le34.gismo3.data.GeometryAttribute;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.ui.features.FeatureRecyclerAdapter;
import dk.le34.gismo3.ui.features.model.FeatureModel;
import dk.le34.gismo3.utilities.FeatureDatabaseHelper;
import dk.le34.gismo3.utilities.FeatureUtils;
import dk.le34.gismo3.utilities.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeatureActivity extends BaseActivity
{
	/**
	 * Holds the rows actually shown and edited; save reads values, edited points and recording
	 * state from it, not from attributeList.
	 */
	private FeatureRecyclerAdapter attributeAdapter;
	@BindView(R.id.attribute_list)
	protected RecyclerView attributeListView;
	@BindView(R.id.button_delete)
	protected Button deleteButton;
	private ProgressDialog m_ProgressDialog;
	private SharedPreferences m_Pref;
	/**
	 * Filled once by initializeAttributeList and handed to the adapter.
	 */
	private List<FeatureModel> attributeList = new ArrayList<FeatureModel>();

	/**
	 * Registered in onResume and unregistered in onPause, so bus events reach this activity only
	 * while it is in the foreground.
	 */
	private Bus bus = GlobalState.getAppInsatnce().getDefaultBus();
	/**
	 * Comes from the EDIT_MODE extra and defaults to false. It decides whether a geometry row is
	 * added, whether the delete button shows, and whether cancel deletes stored records.
	 */
	private boolean m_EditMode = false;
	private GismoHeaderView m_GismoHeaderView;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feature);
        // Binding must follow setContentView because FeatureActivity_ViewBinding looks the views
        // up in the decor view.
        ButterKnife.bind(this);

		m_GismoHeaderView = findViewById(R.id.gismo_header);
		if (m_GismoHeaderView != null)
		{
			/*
			 * The GismoHeaderView will install itself as the action bar.
			 */
			m_GismoHeaderView.installAsActionBar(this);
		}

		m_Pref = PreferenceManager.getDefaultSharedPreferences(this);

		if (getIntent() != null)
		{
			m_EditMode = getIntent().getBooleanExtra("EDIT_MODE", false);
		}

		attributeAdapter = new FeatureRecyclerAdapter(true, this);
		boolean rememberStyle = PreferencesHelper.getBoolean("REMEMBER_STYLE", false);
		attributeAdapter.setRememberLastValue(rememberStyle);

		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		attributeListView.setLayoutManager(linearLayoutManager);

		attributeListView.setAdapter(attributeAdapter);

		// May finish this activity right away, either to open the quick list or when setup fails.
		initializeAttributeList();
	}

	@Subscribe
	public void onRunWithActivity(final EventRunWithActivity eventRunWithActivity)
	{
		// runOnUiThread runs the action at once when already on the UI thread and posts it
		// otherwise, so subscribers may post from any thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				eventRunWithActivity.run(FeatureActivity.this);
			}
		});
	}

	@OnTouch(R.id.attribute_list)
	public boolean onListWasClicked()
	{
		clearFocus();
		// Returning false leaves the touch unconsumed, so the list still scrolls and its rows
		// still get the event after focus is cleared.
		return false;
	}

	@OnClick(R.id.button_gem_attributter)
	public void onSaveButtonClicked()
	{
		if (!attributeAdapter.isAudioBeingRecorded())
		{
			clearFocus();

			// -- Husk de forrige værdier hvis indstillingen er sat
			if (PreferencesHelper.getBoolean("REMEMBER_STYLE", false))
			{
				for (FeatureModel item : attributeAdapter.getAttributeList())
				{
					String value = item.attributeValue.AttributeValue;

					if (value.isEmpty())
					{
						try
						{
							AttributeType type = item.getAttributeType();

							// -- Hvis det ikke der er noget type
							if (type == null)
							{
								type = setAttributeType(item);
							}

							String rememberKEY = type.getRememberValueKEY() + item.attribute.ID;
							String lastValue = PreferencesHelper.getString(rememberKEY, null);

							if (!TextUtils.isEmpty(lastValue))
							{
								item.attributeValue.AttributeValue = lastValue;
								item.setAsChanged();
							}
						}
						catch (Exception e)
						{
						}
					}
				}
			}

			// When this returns true, the save stops before any database write is made.
			if (FeatureUtils.checkRequiredFieldsAndDisplayDialog(this, attributeAdapter.getAttributeList(), true))
			{
				return;
			}

			// The dialog is dismissed later by doAfterTerminate or by the subscriber's error
			// handler.
			showProgressDialog(GlobalState.getAppInsatnce().getResources().getString(R.string.saving_progress_dialog));

			new Thread()
			{

				public void run()
				{
					// Missing preferences fall back to -1 and empty strings, and the writes below
					// use these values as they are.
					final int featureID = m_Pref.getInt("FEATURE_ID", -1);
					final String groupID = m_Pref.getString("GROUP_ID", "");
					final String token = m_Pref.getString("TOKEN", "");
					final int datadictionaryID = PreferencesHelper.getInt("DATA_DICTIONARY_ID", -1);
					final DataAccess da = new DataAccess(getBaseContext());
					final Feature feature = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(featureID);
					final ArrayList<FeatureTheme> themes = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeatureThemes(featureID);

					// The group's theme icon is updated only when the feature has exactly one
					// theme; with zero or several it is left alone.
					if (themes.size() == 1)
					{
						da.updateTema(groupID, themes.get(0).ColorIcon);
					}

					// Each value write gets "CREATE" when the feature has a positive WFSTFeature,
					// and an empty string otherwise.
					final String WFSTAction = (feature != null && feature.WFSTFeature > 0) ? "CREATE" : "";

					final List<RuteGeoPoint> editPoints = attributeAdapter.getEditedPoints();

					// Edited points replace the stored ones. The first point's group is deleted,
					// then every point is re-added with sequence index i = 0, 1, 2 and so on in
					// list order.
					if (editPoints != null && editPoints.size() > 0)
					{
						int i;
						da.deleteByGroupId(editPoints.get(0).GroupId, token);
						i = 0;
						for (RuteGeoPoint ruteGeoPoint : editPoints)
						{
							da.addGeoPointWithTimestamp(ruteGeoPoint.Latitude, ruteGeoPoint.Longitude, ruteGeoPoint.Accuracy,
									ruteGeoPoint.altitude, featureID, ruteGeoPoint.GroupId, i, ruteGeoPoint.Tema, datadictionaryID,
									ruteGeoPoint.WFSTAction, ruteGeoPoint.WFSTFeatureId, ruteGeoPoint.Timestamp, ruteGeoPoint.Token,
									ruteGeoPoint.getInnerBoundaryID(), ruteGeoPoint.getPolygonMemberID(), ruteGeoPoint.Type);
							++i;
						}
					}

					// Old values for the group are removed first, so each model below is written
					// as a new row.
					da.deleteAttributeValuesByGroupId(groupID, token);

					// Emission starts on a new thread, but observeOn moves every callback below,
					// including each write, onto the main thread.
					Observable.from(attributeAdapter.getAttributeList()).subscribeOn(Schedulers.newThread()) // use
																												// newThread
																												// for
																												// subscriber
							.observeOn(AndroidSchedulers.mainThread()) // use
																				// mainThread
																				// for
																				// observer
							.doOnCompleted(new Action0()
							{
								// Runs only after every model has been written without error.
								@Override
								public void call()
								{
									setResult(Activity.RESULT_OK);
									finish();
								}
							}).doOnError(new Action1<Throwable>()
							{
								@Override
								public void call(final Throwable e)
								{
									showToast(e.getMessage());
								}
							}).doAfterTerminate(new Action0()
							{
								@Override
								public void call()
								{
									if (m_ProgressDialog != null)
									{
										m_ProgressDialog.dismiss();
										m_ProgressDialog = null;
									}
								}
							}).subscribe(new Action1<FeatureModel>()
							{
								@Override
								public void call(final FeatureModel model)
								{
									// Remembered values are stored before the model's data is
									// written, so they are kept even if that write then fails.
									storeRememberMeValues(model);
									FeatureDatabaseHelper.addDataForSync(model, da, groupID, datadictionaryID, token, WFSTAction, "",
											themes);
								}
							}, new Action1<Throwable>()
							{
								@Override
								public void call(final Throwable e)
								{
									// A write that throws reaches only this handler, not doOnError or
									// doAfterTerminate above, so it shows the toast and dismisses the dialog.
									showToast(e.getMessage());
									if (m_ProgressDialog != null)
									{
										m_ProgressDialog.dismiss();
										m_ProgressDialog = null;
									}
								}
							});

				}
			}.start();
		}
		else
		{
			showToast(getString(R.string.error_stop_record));
		}
	}

	/**
	 * Resolves the attribute type of the item from its type name and stores it on the item.
	 */
	private AttributeType setAttributeType(FeatureModel item)
	{
		// Returns null and leaves the item untouched when no enum constant's text matches the type
		// name.
		AttributeType result = null;
		for (AttributeType attributeType : AttributeType.values())
		{
			String attributeTypeName = item.attribute.AttributeTypeName;

			if (TextUtils.equals(attributeType.getTextRepresentation(), attributeTypeName))
			{
				result = attributeType;

				// -- Hvis det er et FileAttribute kan det enten være et
				// -- FILE_ATTRIBUTE_AUDIO eller FILE_ATTRIBUTE_IMAGE
				if (attributeType == AttributeType.FILE_ATTRIBUTE)
				{
					// The cast assumes that items typed FILE_ATTRIBUTE hold a FileAttribute. For
					// example, "Audio/MP4" lowercases and gives AUDIO, while a null or
					// "image/jpeg" MIME type gives IMAGE.
					String mimeType = ((FileAttribute) item.attribute).MimeType;

					if (mimeType != null && mimeType.toLowerCase().startsWith("audio/"))
					{
						result = AttributeType.FILE_ATTRIBUTE_AUDIO;
					}
					else
					{
						result = AttributeType.FILE_ATTRIBUTE_IMAGE;
					}

					item.setAttributeType(result);
				}
				else
				{
					item.setAttributeType(attributeType);
				}
				break;
			}
		}

		return result;
	}

	private void storeRememberMeValues(FeatureModel model)
	{
		// This check defaults to true when the preference is unset, unlike the false default used
		// when reading values back.
		if (PreferencesHelper.getBoolean("REMEMBER_STYLE", true) && model != null)
		{
			int attributeID = model.attribute.ID;
			String attributeType = model.attribute.AttributeTypeName;

			SharedPreferences.Editor edit = PreferencesHelper.edit();

			// Only the listed type names write a key, such as "EDIT_" plus the ID for text. Dates
			// write the same value under two keys, and other types write nothing, though apply
			// still runs.
			if (TextUtils.equals(attributeType, "TextAttribute"))
			{
				edit.putString("EDIT_" + attributeID, model.attributeValue.AttributeValue);
			}
			else if (TextUtils.equals(attributeType, "MenuAttribute"))
			{
				edit.putString("MENU_" + attributeID, model.attributeValue.AttributeValue);
			}
			else if (TextUtils.equals(attributeType, "DateAttribute"))
			{
				edit.putString("DATE_" + attributeID, model.attributeValue.AttributeValue);
				edit.putString("DATE_DB_" + attributeID, model.attributeValue.AttributeValue);
			}
			else if (TextUtils.equals(attributeType, "TimeAttribute"))
			{
				edit.putString("TIME_" + attributeID, model.attributeValue.AttributeValue);
			}
			else if (TextUtils.equals(attributeType, "NumericAttribute"))
			{
				edit.putString("NUMMER_" + attributeID, model.attributeValue.AttributeValue);
			}
			else if (TextUtils.equals(attributeType, "CheckboxAttribute"))
			{
				edit.putString("CHECKBOX_" + attributeID, model.attributeValue.AttributeValue);
			}

			edit.apply();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Lets the adapter release whatever it holds, such as an audio recording.
		attributeAdapter.onDestroy();
	}

	@OnClick(R.id.button_cancel)
	public void onCancelButtonClicked()
	{

		if (!attributeAdapter.isAudioBeingRecorded())
		{

			// Outside edit mode, everything stored under the current group is deleted before
			// finishing; in edit mode the stored records are kept.
			if (!m_EditMode)
			{

				final String groupID = m_Pref.getString("GROUP_ID", "");
				final String token = m_Pref.getString("TOKEN", "");

				final DataAccess da = new DataAccess(getBaseContext());

				da.deleteByGroupId(groupID, token);

				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			else
			{
				setResult(Activity.RESULT_CANCELED);
				finish();
			}

		}
		else
		{
			showToast(getString(R.string.error_stop_record));
		}
	}

	@OnClick(R.id.button_delete)
	public void onDeleteButtonClicked()
	{
		makeDialog();
	}

	private void showProgressDialog(String message)
	{
		// Kept in a field so the save callbacks can dismiss it and clear the reference.
		this.m_ProgressDialog = ProgressDialog.show(this, getString(R.string.wait), message);
	}

	private void showToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Paired with onResume below, so the adapter's pause and resume stay balanced with the
		// activity's.
		attributeAdapter.onPause();

		bus.unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		attributeAdapter.onResume();

		bus.register(this);

		Utils.log("EDIT_MODE " + this.m_EditMode);

		// Delete is offered only when editing an existing registration.
		if (m_EditMode)
		{
			deleteButton.setVisibility(View.VISIBLE);
		}
		else
		{
			deleteButton.setVisibility(View.GONE);
		}

		m_GismoHeaderView.setHeaderText(GlobalState.getAppConfiguration().CurrentAppConfiguration.Name);
	}

	private void initializeAttributeList()
	{
		try
		{
			final int featureID = m_Pref.getInt("FEATURE_ID", -1);
			final Feature feature = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(featureID);

			// A feature with only a single menu attribute opens QuickListActivity in the same edit
			// mode, and this activity closes.
			if (feature.Attributes.size() == 1 && feature.Attributes.get(0).AttributeTypeName.equals("MenuAttribute"))
			{
				final Intent intent = new Intent(this, QuickListActivity.class);
				intent.putExtra("EDIT_MODE", m_EditMode);
				startActivity(intent);
				finish();
			}
			else
			{
				AttributeValue attributeValue;

				attributeList.clear();

				RuteGeoPoint item = null;
				Bundle extras = getIntent().getExtras();
				if (extras != null)
				{
					// The point arrives wrapped by Parceler under RUTE_GEO_POINT_EXTRA_KEY, and
					// item stays null when there are no extras.
					Parcelable parcel = extras.getParcelable(RUTE_GEO_POINT_EXTRA_KEY);
					item = Parcels.unwrap(parcel);
				}

				if (m_EditMode)
				{
					// Loads the stored points for this data dictionary, feature and the passed
					// point's group, and stamps each one with the feature's geometry type.
					final ArrayList<RuteGeoPoint> points = new DataAccess(this).getGeoPointsForFeatureID(
							PreferencesHelper.getInt("DATA_DICTIONARY_ID", -1), featureID, item.GroupId);
					for (RuteGeoPoint point : points)
					{
						point.Type = feature.Type;
					}

					Log.d("PointAltitute", "GeometryAttribute inter 2");
					// The geometry row has no attribute value and is always placed first in the
					// list.
					final FeatureModel geometryModel = new FeatureModel(null, new GeometryAttribute(points, feature), false);
					attributeList.add(geometryModel);
				}

				for (final Attribute attribute : feature.Attributes)
				{
					attributeValue = null;

					if (item != null)
					{
						// Uses the first stored value whose AttributeId equals the attribute's ID;
						// with no match the row starts with a null value.
						for (final AttributeValue value : item.Attributes)
						{
							if (value.AttributeId == attribute.ID)
							{
								attributeValue = value;
								break;
							}
						}
					}

					Utils.log("CREATE " + attribute.OnCreation + " " + attribute.Name);

					// Attributes with any other OnCreation value are left out of the form.
					if (attribute.OnCreation.equals("normal") || attribute.OnCreation.equals("required")
							|| attribute.OnCreation.equals("not_permitted"))
					{
						attributeList.add(new FeatureModel(attributeValue, attribute, true));
					}
				}

				attributeAdapter.setAttributes(attributeList);
			}
		}
		catch (final Exception e)
		{
			// Without its feature or point the form would save an empty list over the stored values.
			Log.e("FeatureActivity", "The form could not be set up", e);
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// The adapter sees the result first, because it started the requests for pictures, audio
		// and the like.
		attributeAdapter.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The adapter writes its state into the same bundle that onRestoreInstanceState later
		// hands back.
		attributeAdapter.storeState(outState);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		attributeAdapter.restoreState(savedInstanceState);

		super.onRestoreInstanceState(savedInstanceState);
	}

	private void makeDialog()
	{
		// Asks for confirmation; only the positive button deletes the group's records and finishes
		// with RESULT_CANCELED.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(this.getString(R.string.registration_delete_confirmation));
		alertDialogBuilder.setPositiveButton(this.getString(R.string.registration_delete_confirmation_positive), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				final String groupID = m_Pref.getString("GROUP_ID", "");
				final String token = m_Pref.getString("TOKEN", "");

				final DataAccess da = new DataAccess(getBaseContext());
				da.deleteByGroupId(groupID, token);

				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		alertDialogBuilder.setNegativeButton(this.getString(R.string.registration_delete_confirmation_negative), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Intent extra key under which callers pass a Parceler-wrapped RuteGeoPoint whose values
	 * prefill the form.
	 */
	public static final String RUTE_GEO_POINT_EXTRA_KEY = "rute_geo_point";
}
