/*
 * Shows the attributes of the currently selected map feature as a vertical list of text, image or
 * link rows. onCreate inflates the layout, binds views through ButterKnife, attaches a
 * PointInfoRecycleAdapter to the RecyclerView, sets the header, and then calls initAttributesList.
 * That method reads the feature at GlobalState.CurrentFeaturePos from the app configuration and
 * finds the point-info layer whose type name matches the feature id through GetLayerSetup. It then
 * turns each attribute into a row model. Any failure while building rows is logged and leaves the
 * list empty.
 */
package dk.le34.gismo3.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import dk.le34.gismo3.GismoHeaderView;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.PointInfoAttribute;
import dk.le34.gismo3.data.PointInfoLayer;
import dk.le34.gismo3.data.WFSTRegistration;
import dk.le34.gismo3.data.pointinfo.PointInfoAdapterModel;
import dk.le34.gismo3.ui.pointinfo.PointInfoRecycleAdapter;

import java.util.ArrayList;
import java.util.List;

public class PointInfoActivity extends BaseActivity
{
    @BindView(R.id.gismo_header) protected GismoHeaderView gismoHeaderView;

    @BindView(R.id.list_pointInfo_attributes) protected RecyclerView attributesList;
    protected PointInfoRecycleAdapter attributesListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pointinfo);
        // Must follow setContentView, since binding looks the ids up in the inflated layout. It
        // also routes button_close clicks to onCloseClick.
        ButterKnife.bind(this); //bind views to fields

        //Set up attribute list
        LinearLayoutManager pointInfoLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        attributesList.setLayoutManager(pointInfoLayoutManager);

        //Set up list adapter
        attributesListAdapter = new PointInfoRecycleAdapter();
        attributesList.setAdapter(attributesListAdapter);

        /*** Setup appearance ***/
        //Setup header
        try{
            // If reading the configured app name throws, for example when no configuration is
            // loaded, the header falls back to the app_name string. The header is installed as the
            // action bar on both paths.
            gismoHeaderView.setHeaderText(GlobalState.getAppConfiguration().CurrentAppConfiguration.Name);
            gismoHeaderView.installAsActionBar(this);
        }catch (Exception ex)
        {
            gismoHeaderView.setHeaderText(getString(R.string.app_name));
            gismoHeaderView.installAsActionBar(this);
        }

        //Populate attribute list with point info
        initAttributesList();

    }

    /**
     * Fills list with the attributes of the current feature
     */
    private void initAttributesList()
    {
        try
        {

            // Throws if the position is out of range or the configuration is absent. The catch
            // below then logs the error, and no rows are set.
            WFSTRegistration currentFeature = GlobalState.getAppConfiguration().CurrentWFSTRegistrations.get(GlobalState.CurrentFeaturePos);
            PointInfoLayer pointInfoLayer = GetLayerSetup (GlobalState.getAppConfiguration().CurrentAppConfiguration.PointInfoLayers, currentFeature.WFSTFeatureId);
            List<PointInfoAdapterModel> pointInfoAdapterModels = new ArrayList<>();

            if (currentFeature.Attributes != null)
            {
                for (AttributeValue attribute : currentFeature.Attributes)
                {
                    // Defaults are a text row that shows the raw attribute value under its raw
                    // name. These are used when there is no layer or no matching layer attribute.
                    PointInfoRecycleAdapter.PointInfoType pointInfoType = PointInfoRecycleAdapter.PointInfoType.TEXT;
                    String pointInfoLabel = attribute.AttributeValue;
                    String attributeName = attribute.AttributeName;

                    if (pointInfoLayer != null && pointInfoLayer.Attributes!= null)
                    {
                        for (PointInfoAttribute pointInfoAttribute : pointInfoLayer.Attributes)
                        {
                            // Names must match exactly, including case. The first matching layer
                            // attribute decides the row type, and any Type other than Image or
                            // Link keeps TEXT.
                            if (TextUtils.equals(pointInfoAttribute.Name, attribute.AttributeName))
                            {
                                pointInfoLabel = attribute.AttributeValue;
                                attributeName = pointInfoAttribute.Name;
                                if (TextUtils.equals(pointInfoAttribute.Type, "Image"))
                                {
                                    pointInfoType = PointInfoRecycleAdapter.PointInfoType.IMAGE;
                                }
                                else if (TextUtils.equals(pointInfoAttribute.Type, "Link"))
                                {
                                    pointInfoType = PointInfoRecycleAdapter.PointInfoType.LINK;
                                }
                                break;
                            }
                        }
                    }

                    // Strip a namespace prefix such as "ns:name"
                    if (!TextUtils.isEmpty(attributeName))
                    {
                        // For example, ns:height splits into ns and height, giving height. a:b:c
                        // gives b, the second segment. A name without a colon stays unchanged.
                        String[] attributeStrings = attributeName.split(":");
                        if (attributeStrings.length>=2)
                        {
                            attributeName = attributeStrings[1];
                        }
                    }

                    PointInfoAdapterModel model =  new PointInfoAdapterModel( attributeName,pointInfoLabel, pointInfoType);
                    pointInfoAdapterModels.add(model);
                }
            }

            // Reached only if every attribute was converted, so the adapter gets either the full
            // list or nothing.
            attributesListAdapter.setItems(pointInfoAdapterModels);
        } catch (Exception e)
        {
            Log.e("PointInfoActivity", "The point info rows could not be built", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_point_info, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*** Button Actions ***/
    @OnClick(R.id.button_close)
    public void onCloseClick()
    {
        finish();
    }

    private PointInfoLayer GetLayerSetup (ArrayList<PointInfoLayer> pointInfoLayers, String featureID)
    {
        PointInfoLayer pointInfoLayer = null;
        // The text before the first dot is taken as the feature type, so roads.12 gives roads. An
        // id without a dot is used whole.
        String[] featureTypeArray = featureID.split("\\.");
        String featureType = featureTypeArray[0];
        for (PointInfoLayer tempPointInfoLayer : pointInfoLayers)
        {
            // Case-insensitive substring test, so the type roads matches a layer named ns:Roads.
            // The loop does not stop at a match, so the last matching layer wins, and null is
            // returned when none match.
            if (tempPointInfoLayer.WFSFeatureTypeName.toLowerCase().contains(featureType.toLowerCase()))
                pointInfoLayer = tempPointInfoLayer;
        }
        return pointInfoLayer;
    }

}
