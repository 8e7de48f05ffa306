/*
 * Shows an edit screen for the registration at GlobalState.CurrentFeaturePos. It builds a list of
 * rows, the geometry first and then the attributes that the feature's OnCreation or OnUpdate rule
 * lets through, and hands that list to FeatureRecyclerAdapter. Save and a confirmed delete both
 * run handling. handling checks the required fields, shows a progress dialog and then, off the UI
 * thread, writes the points and the changed attribute values through DataAccess with the UPDATE or
 * DELETE action. The activity is registered on the Otto bus only between onResume and onPause, so
 * events posted from the save stream reach it only then.
 */
package dk.le34.gismo3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.rits.cloning.Cloner;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.Feature;
import dk.le34.gismo3.data.FeatureTheme;
import dk.le34.gismo3.data.GeometryAttribute;
import dk.le34.gismo3.data.RuteGeoPoint;
import dk.le34.gismo3.data.WFSTRegistration;
import dk.le34.gismo3.ui.features.FeatureRecyclerAdapter;
import dk.le34.gismo3.ui.features.model.FeatureModel;
import dk.le34.gismo3.utilities.FeatureDatabaseHelper;
import dk.le34.gismo3.utilities.FeatureUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FeatureEditActivity extends BaseActivity {


    /**
     * Bound fields are not private because the generated binding class assigns them directly on
     * the activity.
     */
    protected
    @BindView(R.id.gismo_header)
    GismoHeaderView m_GismoHeaderView;
    protected
    @BindView(R.id.button_delete)
    Button deleteButton;

    @BindView(R.id.attribute_list)
    protected
    RecyclerView mAttributesRecyclerView;
    /**
     * Filled by initializeListWithAttributes and then given to the adapter as a whole.
     */
    private List<FeatureModel> featureModelList;
    private FeatureRecyclerAdapter   mFeatureRecyclerViewAdapter;
    private SharedPreferences        m_Pref;
    /**
     * Set by showProgressDialog. The stream's termination handlers reset it to null, so a later
     * null check skips a second dismiss.
     */
    private ProgressDialog           m_ProgressDialog;
    /**
     * Read once when the activity is constructed. It is registered in onResume and unregistered in
     * onPause.
     */
    private Bus                      bus = GlobalState.getAppInsatnce().getDefaultBus();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects it once
        // content is set. ButterKnife.bind must come after setContentView so the views exist.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feature);
        ButterKnife.bind(this);

        Utils.log("FeatureEditActivity onCreate");

        m_Pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        this.featureModelList = new ArrayList<>();
        setDefaultOrientation();

        mFeatureRecyclerViewAdapter = new FeatureRecyclerAdapter(false, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAttributesRecyclerView.setLayoutManager(layoutManager);
        mAttributesRecyclerView.setAdapter(mFeatureRecyclerViewAdapter);

        m_GismoHeaderView.setHeaderText(GlobalState.getAppConfiguration().CurrentAppConfiguration.Name);
        m_GismoHeaderView.installAsActionBar(this);

        // Runs last because it needs deleteButton bound and the adapter already attached to the
        // RecyclerView.
        initializeListWithAttributes();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Utils.log("FeatureEditActivity onSaveInstanceState");
        // The adapter writes its own state into the bundle before the framework saves the views.
        mFeatureRecyclerViewAdapter.storeState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Utils.log("FeatureEditActivity onRestoreInstanceState");
        mFeatureRecyclerViewAdapter.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @OnClick(R.id.button_gem_attributter)
    public void onSaveClicked() {
        Utils.log("FeatureEditActivity onSaveClicked");
        //Test so no editing while recording
        if (!GlobalState.getAppConfiguration().IsRecording) {
            // clearFocus runs before handling reads the adapter's attribute list.
            clearFocus();
            handling("UPDATE");
        } else {
            showToast(getString(R.string.error_stop_record));
        }

    }

    @OnClick(R.id.button_cancel)
    public void onCancelClicked() {
        Utils.log("FeatureEditActivity onCancelClicked");
        if (!GlobalState.getAppConfiguration().IsRecording) {
            // A cancel leaves isMapRefresh false. A confirmed delete sets it to true, and so does
            // a completed save.
            GlobalState.mapHelper.isMapRefresh = false;
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            showToast(getString(R.string.error_stop_record));
        }
    }


    @OnClick(R.id.button_delete)
    public void onDeleteClicked() {
        Utils.log("FeatureEditActivity onDeleteClicked");
        if (!GlobalState.getAppConfiguration().IsRecording) {
            // A delete only runs after confirmation: the positive button calls handling("DELETE"),
            // and the negative button just closes the dialog.
            makeDialog();
        } else {
            showToast(getString(R.string.error_stop_record));
        }
    }

    @OnTouch(R.id.attribute_list)
    public boolean onListWasClicked() {
        Utils.log("FeatureEditActivity onListWasClicked");
        clearFocus();
        // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls and
        // handles it.
        return false;
    }

    private void showProgressDialog(String message) {
        Utils.log("FeatureEditActivity showProgressDialog");
        // The dialog stays referenced so the save stream can dismiss it later.
        m_ProgressDialog = ProgressDialog.show(this, getString(R.string.wait), message);
    }


    private void showToast(String message) {
        Toast mToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        mToast.show();
    }

    private void makeDialog() {
        Utils.log("FeatureEditActivity makeDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.registration_delete_confirmation));


        String positiveText = getString(R.string.registration_delete_confirmation_positive);
        builder.setPositiveButton(positiveText,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog,
                                                          int which) {
                                          dialog.dismiss();
                                          // isMapRefresh is set before handling runs, so it stays
                                          // true even if the required-field check then refuses the
                                          // delete.
                                          GlobalState.mapHelper.isMapRefresh = true;
                                          handling("DELETE");
                                      }
                                  });

        String negativeText = getString(R.string.registration_delete_confirmation_negative);
        builder.setNegativeButton(negativeText,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog,
                                                          int which) {
                                          dialog.dismiss();

                                      }
                                  });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * wfst_action - UPDATE/DELETE
     */
    private void handling(String wfst_action) {
        // Both the save path and the delete path arrive here. The validation runs on the UI
        // thread, the database writes run in background tasks, and the attribute stream's
        // callbacks come back to the main thread.
        Utils.log("FeatureEditActivity handling");
        // A failed required-field check returns before any dialog or thread starts, and this
        // happens for DELETE as well as UPDATE.
        boolean fail = FeatureUtils.checkRequiredFieldsAndDisplayDialog(this, mFeatureRecyclerViewAdapter.getAttributeList(), false);
        if (fail) {
            return;
        }
        showProgressDialog(GlobalState.getAppInsatnce().getResources().getString(R.string.saving_progress_dialog));
        // A plain thread reads the inputs and then hands the writing to AsyncTask's executor.
        new Thread() {
            public void run() {
                final DataAccess da                  = new DataAccess(getBaseContext());
                // The registration is looked up again when the thread runs, so CurrentFeaturePos
                // must still point at the one being edited.
                final WFSTRegistration currentRegistration = GlobalState.getAppConfiguration().CurrentWFSTRegistrations.get(GlobalState.CurrentFeaturePos);
                final int    feature_id            = currentRegistration.FeatureId;
                final String group_id              = currentRegistration.GroupId;
                // A missing token becomes an empty string, and a missing dictionary id becomes -1.
                // Both are passed on to every write.
                final String token                 = m_Pref.getString("TOKEN", "");
                final int data_dictionary_id       = m_Pref.getInt("DATA_DICTIONARY_ID", -1);
                List<RuteGeoPoint> editedPoints = mFeatureRecyclerViewAdapter.getEditedPoints();
                // Edited points replace the registration's points in place, inside the shared
                // GlobalState list. A null or empty result from the adapter keeps the original
                // points.
                if (editedPoints != null && editedPoints.size() > 0) {
                    currentRegistration.RuteGeoPoints.clear();
                    currentRegistration.RuteGeoPoints.addAll(editedPoints);
                }

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {

                        // Points are numbered in list order starting at 0, so three points are
                        // written with inner ids 0, 1 and 2.
                        int inner_id = 0;
                        for (RuteGeoPoint geoPoint : currentRegistration.RuteGeoPoints) {
                            da.addGeoPointWithTimestamp(geoPoint.Latitude,
                                                        geoPoint.Longitude,
                                                        geoPoint.Accuracy,
                                                        geoPoint.altitude,
                                                        geoPoint.FeatureId,
                                                        geoPoint.GroupId,
                                                        inner_id,
                                                        "",
                                                        data_dictionary_id,
                                                        wfst_action,
                                                        geoPoint.WFSTFeatureId,
                                                        geoPoint.Timestamp,
                                                        token,
                                                        geoPoint.getInnerBoundaryID(),
                                                        geoPoint.getPolygonMemberID(),
                                                        geoPoint.Type);

                            inner_id++;
                        }

                        final ArrayList<FeatureTheme> temaer = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeatureThemes(feature_id);
                        // The group's theme colour icon is updated only when the feature has
                        // exactly one theme. With zero or several themes this step is skipped.
                        if(temaer.size() == 1) {
                            da.updateTema(group_id, temaer.get(0).ColorIcon);
                        }

                        final String wfst_feature_id = currentRegistration.WFSTFeatureId;

                        // Add attributes to the database
                        da.deleteAttributeValuesByGroupId(group_id, token);
                        // Every operator after observeOn runs on the main thread, so the filter,
                        // the takeWhile check and the addDataForSync writes all run there.
                        Observable.from(mFeatureRecyclerViewAdapter.getAttributeList())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .filter(new Func1<FeatureModel, Boolean>() {
                                    @Override
                                    public Boolean call(FeatureModel featureModel) {
                                        return featureModel.isChanged();
                                    }
                                })
                                .doOnCompleted(new Action0() {
                                    @Override
                                    public void call() {
                                        // Not reached when takeWhile below stops the stream;
                                        // handling's required check keeps a blank required value
                                        // from getting that far.
                                        setResult(RESULT_OK);
                                        GlobalState.mapHelper.isMapRefresh = true;
                                        mFeatureRecyclerViewAdapter.onDestroy();
                                        finish();
                                    }
                                })
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // This catches errors that come from upstream of this
                                        // point in the chain.
                                        showToast(throwable.getMessage());
                                    }
                                })
                                .doAfterTerminate(new Action0() {
                                    @Override
                                    public void call() {
                                        if (m_ProgressDialog != null) {
                                            m_ProgressDialog.dismiss();
                                            m_ProgressDialog = null;
                                        }
                                    }
                                })
                                .takeWhile(
                                        new Func1<FeatureModel, Boolean>() {
                                            @Override
                                            public Boolean call(FeatureModel featureModel) {
                                                Attribute attribute = featureModel.attribute;
                                                String value = featureModel.attributeValue.AttributeValue;
                                                // Only an UPDATE checks this. A changed attribute
                                                // whose OnUpdate is "required" and whose value is
                                                // blank or whitespace would stop the stream here,
                                                // but handling's required check has refused it
                                                // already. For DELETE this never stops it.
                                                boolean must_be_completed = (wfst_action.equals("UPDATE") && attribute.OnUpdate.equals("required") && value.trim().equals(""));
                                                if(must_be_completed) {
                                                    // The toast goes through the bus. It reaches this
                                                    // activity only while it is registered, and
                                                    // onRunWithActivity then runs it on the UI thread.
                                                    GlobalState.getAppInsatnce().getDefaultBus().post(new BaseActivity.EventRunWithActivity() {
                                                        @Override
                                                        public void run(AppCompatActivity activity) {
                                                            showToast(attribute.Name + " " + getString(R.string.must_be_completes));
                                                        }
                                                    });
                                                }
                                                // Returning false ends the stream, so the remaining
                                                // models are not written.
                                                return !must_be_completed;
                                            }
                                        })
                                .subscribe(
                                        //on success
                                        new Action1<FeatureModel>() {
                                            @Override
                                            public void call(FeatureModel featureModel) {
                                                // Each changed model is written with the same group
                                                // id, dictionary id, token, action, WFST feature id
                                                // and theme list.
                                                FeatureDatabaseHelper.addDataForSync(featureModel, da, group_id, data_dictionary_id, token, wfst_action, wfst_feature_id, temaer);
                                            }
                                        },
                                        //on error: a write that throws reaches only this handler,
                                        //not doOnError or doAfterTerminate above
                                        new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                showToast(throwable.getMessage());
                                                if (m_ProgressDialog != null) {
                                                    m_ProgressDialog.dismiss();
                                                    m_ProgressDialog = null;
                                                }
                                            }
                                        }
                                );
                    }
                });
            }
        }.start();
    }

    @Subscribe
    public void onRunWithActivity(final EventRunWithActivity eventRunWithActivity) {
        // The event runs on the UI thread whichever thread delivers it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventRunWithActivity.run(FeatureEditActivity.this);
            }
        });
    }

    @Override
    public void onPause() {
        Utils.log("FeatureEditActivity onPause");
        super.onPause();
        mFeatureRecyclerViewAdapter.onPause();
        // This pairs with the register call in onResume. Posts made while paused are not delivered
        // here.
        bus.unregister(this);
        // Leaving the screen does not stop a recording; it only shows a warning.
        if (GlobalState.getAppConfiguration().IsRecording) {
            showToast(getString(R.string.error_stop_audio_record));
        }
    }


    @Override
    protected void onDestroy() {
        Utils.log("FeatureEditActivity onDestroy");
        super.onDestroy();
        mFeatureRecyclerViewAdapter.onDestroy();
        System.gc();
    }


    @Override
    public void onResume() {
        super.onResume();
        Utils.log("FeatureEditActivity onResume");
        mAttributesRecyclerView.requestFocus();
        mFeatureRecyclerViewAdapter.onResume();
        bus.register(this);

        //Close if the app configuration is gone
        if(GlobalState.getAppConfiguration().CurrentAppConfiguration == null) { finish(); }
    }


    @Override
    public void onBackPressed() {
        // Unlike cancel, back is not blocked while recording. It still finishes with
        // RESULT_CANCELED and isMapRefresh set to false.
        Log.d("TEST_BACK", "FeatureEditActivity");
        GlobalState.mapHelper.isMapRefresh = false;
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void initializeListWithAttributes() {
        Utils.log("FeatureEditActivity initializeListWithAttributes");
        // This expects CurrentFeaturePos to be a valid index into CurrentWFSTRegistrations.
        final WFSTRegistration currentRegistration = GlobalState.getAppConfiguration().CurrentWFSTRegistrations.get(GlobalState.CurrentFeaturePos);
        int featureId = currentRegistration.FeatureId;
        Utils.log("Feature id " + featureId);

        final Feature feature = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(featureId);
        // When no feature matches the id, the adapter never receives a list and the screen stays
        // empty.
        if (feature != null) {
            if(!feature.isGeometryDeleteAllowed()) {
                // The change is posted to the button's queue. INVISIBLE still keeps the button's
                // space in the layout.
                deleteButton.post(new Runnable() {
                    @Override
                    public void run() {
                        deleteButton.setVisibility(View.INVISIBLE);
                    }
                });
            }
            featureModelList.clear();
            ArrayList<RuteGeoPoint> curRuteGeoPoints = new ArrayList<>();
            // The geometry row gets deep copies, so edits made in it leave the registration's
            // points untouched until handling copies getEditedPoints back.
            Cloner cloner = new Cloner();
            // Deep copies of the points, set to the feature's type and theme
            for (RuteGeoPoint rg : currentRegistration.RuteGeoPoints) {
                RuteGeoPoint clean = cloner.deepClone(rg);
                clean.Type = feature.Type;
                clean.Tema = feature.Tema;
                curRuteGeoPoints.add(clean);
            }

            Log.d("PointAltitute", "GeometryAttribute inter 1");
            // Adds the geometry as the first "attribute"
            featureModelList.add(new FeatureModel(null, new GeometryAttribute(curRuteGeoPoints, feature), false));
            
            // Logs the last attribute, when the feature has any.
            if (!feature.Attributes.isEmpty()) {
                Log.d("PointAltituteLog", feature.Attributes.get(feature.Attributes.size()-1) + " ");
            }

            for (Attribute attribute : feature.Attributes) {
                AttributeValue attributeValue = null;
                // A linear search by AttributeId, where the first match wins. When nothing
                // matches, a new empty AttributeValue stands in for it.
                for (AttributeValue av : currentRegistration.Attributes) {
                    if (av.AttributeId == attribute.ID) {
                        attributeValue = av;
                        break;
                    }
                }
                if (attributeValue == null) {
                    attributeValue = new AttributeValue();
                }

                // This sets GroupId on the registration's own AttributeValue object whenever one
                // was found.
                attributeValue.GroupId = currentRegistration.GroupId;
                // A value of "n/a" hides the attribute completely, whatever its rules say.
                if (!attributeValue.AttributeValue.equals("n/a")) {
                    // A CREATE registration is filtered by OnCreation, and any other action by
                    // OnUpdate. Only the values normal, required and not_permitted produce a row,
                    // and any other value hides the attribute.
                    if (currentRegistration.WFSTAction.equals("CREATE")) {
                        if (attribute.OnCreation.equals("normal") || attribute.OnCreation.equals("required") || attribute.OnCreation.equals("not_permitted")) {
                            featureModelList.add(new FeatureModel(attributeValue, attribute, false));
                        }
                    } else {
                        if (attribute.OnUpdate.equals("normal") || attribute.OnUpdate.equals("required") || attribute.OnUpdate.equals("not_permitted")) {
                            featureModelList.add(new FeatureModel(attributeValue, attribute, false));
                        }
                    }
                }

                Log.d("PointAltituteLog", attribute + " " + attributeValue.AttributeName + " " + attributeValue.AttributeValue);

            }

            // The list is handed over in the order it was built: the geometry row, then the
            // attributes in the feature's order.
            mFeatureRecyclerViewAdapter.setAttributes(featureModelList);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.log("FeatureEditActivity onActivityResult");
        // The result goes to the adapter before the framework sees it.
        mFeatureRecyclerViewAdapter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
