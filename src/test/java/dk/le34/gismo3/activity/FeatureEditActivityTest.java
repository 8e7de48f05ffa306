/*
 * Tests the feature editor for the pressure zone. Setup clicks the map at the zone and keeps the
 * intent that the feature list starts for the editor. It also keeps the group id of the first
 * WFS-T registration. Each test opens its own editor from that intent and acts on the form or the
 * delete button. It then checks the finish state, the result code, and the geo_point and
 * attribute_value rows stored under that group id.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DigitizeDriver;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.LookupDriver;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.R;

/** J47 update and J48 delete of the stand-in's pressure zone (trykzone.1: 5 outer and 4 hole points). */
@RunWith(RobolectricTestRunner.class)
public class FeatureEditActivityTest {
    private MapActivity map;
    private FeatureListActivity list;
    private Intent editorIntent;
    private FeatureEditActivity editor;
    private String group;

    @Before
    public void openTheZone() throws Exception {
        AppDriver.grantPermissions();
        // With point info off, a map click leads to the editable feature list instead of the point
        // info view.
        GlobalState.getAppConfiguration().PointInfoActive = false;
        map = MapDriver.openMap().get();
        // Throws away the activity the map started while opening, so the next start that is read
        // comes from the click.
        shadowOf(map).getNextStartedActivity();
        list = LookupDriver.open(LookupDriver.clickMap(map, MapClickTest.ZONE[0], MapClickTest.ZONE[1]), FeatureListActivity.class);
        // Only the intent is kept. Each test then opens a fresh editor, and the list can later
        // receive that editor's result for the same intent.
        editorIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        // Read after the click, because the click is what fills CurrentWFSTRegistrations.
        group = GlobalState.getAppConfiguration().CurrentWFSTRegistrations.get(0).GroupId;
    }

    @Test
    public void savingWritesThePointsAndTheChangedValueAsUpdate() throws Exception {
        editor = LookupDriver.open(editorIntent, FeatureEditActivity.class);
        ((EditText) editor.findViewById(R.id.edit_attr)).setText("Trykzone Nord");
        AppDriver.click(editor.findViewById(R.id.button_gem_attributter));

        // Saving finishes asynchronously, so the test polls for up to ten seconds until the editor
        // finishes.
        assertTrue(AppDriver.waitFor(editor::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The rows are grouped by action, so a single row with count 9 shows that all 5 outer and
        // 4 hole points were written with the same UPDATE action, feature id and device time.
        assertEquals(Collections.singletonList("9|UPDATE|trykzone.1|2023-11-20 08:00:00"), LookupDriver.rows(
                "select count(*), wfst_action, wfst_feature_id, created_on_device from geo_point where groupid=? group by wfst_action", group));
        assertEquals(Collections.singletonList("1071|Trykzone Nord|UPDATE|trykzone.1"), LookupDriver.rows(
                "select attribute_id, attr_value, wfst_action, wfst_feature_id from attribute_value where groupid=?", group));
        // Passing the editor's OK result back to the list makes the list finish with OK too.
        shadowOf(list).receiveResult(editorIntent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void clearingAStoredNumberSavesTheEmptyValue() throws Exception {
        // Clears any start still pending on the map before the second click.
        shadowOf(map).getNextStartedActivity();
        FeatureListActivity both = LookupDriver.open(LookupDriver.clickMap(map, MapClickTest.HYDRANT[0], MapClickTest.HYDRANT[1]), FeatureListActivity.class);
        ListView rows = both.findViewById(R.id.list_geopoint);
        // The hydrant position lists two features, so the row is found by feature id rather than
        // by a fixed index.
        shadowOf(rows).performItemClick(MapClickTest.position(rows, "hydrant.1"));
        editor = LookupDriver.open(shadowOf(both).getNextStartedActivityForResult().intent, FeatureEditActivity.class);
        EditText pressure = editor.findViewById(R.id.numeric_attribute);
        assertEquals("4.5", pressure.getText().toString());
        // The field is focused by a click before its text is cleared, as a user would do.
        AppDriver.click(pressure);
        pressure.getText().clear();
        AppDriver.click(editor.findViewById(R.id.button_gem_attributter));

        assertTrue(AppDriver.waitFor(editor::isFinishing, 10000));
        // The empty slot between the separators shows the number was saved as an empty value, not
        // left at 4.5. The group id comes from the registration now current, because the picked
        // hydrant need not be at index 0.
        assertEquals(Collections.singletonList("1064||UPDATE|hydrant.1"), LookupDriver.rows(
                "select attribute_id, attr_value, wfst_action, wfst_feature_id from attribute_value where groupid=?",
                GlobalState.getAppConfiguration().CurrentWFSTRegistrations.get(GlobalState.CurrentFeaturePos).GroupId));
    }

    @Test
    public void aRequiredFieldLeftBlankIsRefused() throws Exception {
        // Marking the first attribute of feature 108 as required on update makes the name field
        // mandatory.
        GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(108).Attributes.get(0).OnUpdate = "required";
        editor = LookupDriver.open(editorIntent, FeatureEditActivity.class);
        EditText name = editor.findViewById(R.id.edit_attr);

        name.setText("");
        AppDriver.click(editor.findViewById(R.id.button_gem_attributter));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.required_fields_not_filled_title), shadowOf(dialog).getTitle().toString());
        assertFalse(editor.isFinishing());

        // Whitespace-only text is refused the same way as empty text. The message names the field
        // "Navn".
        name.setText("  ");
        AppDriver.click(editor.findViewById(R.id.button_gem_attributter));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.required_fields_not_filled_message, "Navn"), shadowOf(dialog).getMessage().toString());
        assertFalse(editor.isFinishing());
        // With no geo_point or attribute_value rows for the group, the refused saves wrote
        // nothing.
        assertEquals(Collections.emptyList(), LookupDriver.rows("select p_id from geo_point where groupid=?", group));
        assertEquals(Collections.emptyList(), LookupDriver.rows("select attr_value from attribute_value where groupid=?", group));
    }

    @Test
    public void aWriteThatThrowsIsToldAndTheProgressDialogCloses() throws Exception {
        editor = LookupDriver.open(editorIntent, FeatureEditActivity.class);
        ((EditText) editor.findViewById(R.id.edit_attr)).setText("Trykzone Nord");
        // 108 is the feature and 1071 the attribute id that the update test reads back. The driver
        // makes the save fail and checks that the error is reported and the progress dialog
        // closes.
        DigitizeDriver.saveFailsOnAThemeWithoutValue(editor, 108, 1071);
    }

    @Test
    public void aFeatureWithoutAttributesOpensWithItsGeometry() throws Exception {
        // After the attribute list of feature 108 is emptied, the editor still shows exactly one
        // row.
        GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(108).Attributes.clear();
        editor = LookupDriver.open(editorIntent, FeatureEditActivity.class);
        assertEquals(1, ((RecyclerView) editor.findViewById(R.id.attribute_list)).getAdapter().getItemCount());
    }

    @Test
    public void deletingAfterConfirmingWritesThePointsAsDelete() throws Exception {
        editor = LookupDriver.open(editorIntent, FeatureEditActivity.class);
        AppDriver.click(editor.findViewById(R.id.button_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.registration_delete_confirmation), shadowOf(confirm).getMessage().toString());
        // Only the positive button of the confirmation starts the delete.
        AppDriver.press(confirm, AlertDialog.BUTTON_POSITIVE);

        assertTrue(AppDriver.waitFor(editor::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // One grouped row shows that all 9 points of the zone were rewritten with the DELETE
        // action.
        assertEquals(Arrays.asList("9|DELETE|trykzone.1"), LookupDriver.rows(
                "select count(*), wfst_action, wfst_feature_id from geo_point where groupid=? group by wfst_action", group));
    }
}
