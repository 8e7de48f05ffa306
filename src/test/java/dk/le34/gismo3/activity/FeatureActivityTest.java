/*
 * Exercises the attribute form for a registration. The form helpers choose configuration 4201, put
 * FEATURE_ID and GROUP_ID in preferences and store one point through DataAccess, then build
 * FeatureActivity on that state. Rows of the attribute RecyclerView are reached by adapter
 * position through row, which idles the main looper first so the holders are bound. Tests drive
 * each kind of editor, save, cancel or delete, and read back the stored attribute values, the
 * point's Tema and the preferences. The tall h2000dp screen lets high positions such as 9 be found
 * without scrolling; one test narrows it to force row reuse.
 */
package dk.le34.gismo3.activity;

import static dk.le34.gismo3.AppDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.rits.cloning.Cloner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import dk.evbefen.openlayers3.OLMapView;
import dk.le34.gismo3.AppDriver;
import dk.le34.gismo3.DataAccess;
import dk.le34.gismo3.DigitizeDriver;
import dk.le34.gismo3.GlobalState;
import dk.le34.gismo3.MapDriver;
import dk.le34.gismo3.R;
import dk.le34.gismo3.data.Attribute;
import dk.le34.gismo3.data.AttributeValue;
import dk.le34.gismo3.data.NumericAttribute;
import dk.le34.gismo3.data.TextAttribute;
import dk.le34.gismo3.ui.mapedit.activities.MapEditActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FeatureActivityTest {

    /** The form for a new registration of the feature, as the map leaves it: FEATURE_ID, GROUP_ID and its point stored. */
    private static FeatureActivity form(int featureId) throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        // The group is named reg- plus the feature id, for example reg-101 for feature 101, which
        // later lookups rely on.
        return form(featureId, "reg-" + featureId);
    }

    private static FeatureActivity form(int featureId, String group) throws Exception {
        // Both keys are committed before the activity is built, so they are already in place
        // during its setup.
        prefs().edit().putInt("FEATURE_ID", featureId).putString("GROUP_ID", group).commit();
        // The stored point is a POINT at 55.7, 12.5 in configuration 4201 with the current token.
        // The edit test later finds 55.7 among the small map's calls.
        new DataAccess(AppDriver.app()).addGeoPoint(55.7, 12.5, 5, featureId, group, 0, "", 4201, "", "",
                prefs().getString("TOKEN", ""), false, null, null, "POINT", 0, 0, 0, 0);
        return Robolectric.buildActivity(FeatureActivity.class).setup().get();
    }

    private static void save(Activity form) throws Exception {
        AppDriver.click(form.findViewById(R.id.button_gem_attributter));
        // Save finishes the form asynchronously, so this waits up to 5000 ms for it.
        assertTrue(AppDriver.waitFor(form::isFinishing, 5000));
    }

    private static <T extends View> T row(Activity form, int position, int id) {
        RecyclerView list = form.findViewById(R.id.attribute_list);
        // Idling 50 ms of main looper time lets pending layout and binding run.
        // findViewHolderForAdapterPosition returns null for a position that is not laid out yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Opens the menu row's chooser. */
    private static androidx.appcompat.app.AlertDialog menu(Activity form) {
        // In the tests that use it, row 2 is the menu attribute.
        AppDriver.click(row(form, 2, R.id.spinner_attr_button));
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int which) {
        AppDriver.press((android.app.AlertDialog) dialog, which);
    }

    private static Map<Integer, String> values(String group) {
        // Keys are attribute ids. If a group held two values for one id, the later one in the list
        // would win.
        Map<Integer, String> values = new HashMap<>();
        for (AttributeValue value : new DataAccess(AppDriver.app()).getAttributeValues(group)) {
            values.put(value.AttributeId, value.AttributeValue);
        }
        return values;
    }

    @Test
    public void everyEditorWritesItsValueAndSaveStoresThemWithTheTheme() throws Exception {
        FeatureActivity form = form(101);
        // Row 0 is a header that shows text rather than an input.
        assertEquals("Husk at lukke dækslet efter inspektion", ((TextView) row(form, 0, R.id.attribute_header_text)).getText().toString());
        EditText text = row(form, 1, R.id.edit_attr);
        // A 300-character text is cut to 255, the limit of this text attribute.
        text.setText(new String(new char[300]).replace('\0', 'x'));
        assertEquals(255, text.length());
        text.setText("Revnet");

        // Picking item 1 and then pressing the negative button must discard the choice: on
        // reopening, item 0 is checked. Picking item 1 again sets the row's text to Defekt.
        menu(form).getListView().performItemClick(null, 1, 1);
        AppDriver.click(menu(form).getButton(DialogInterface.BUTTON_NEGATIVE));
        androidx.appcompat.app.AlertDialog menu = menu(form);
        assertEquals(0, menu.getListView().getCheckedItemPosition());
        menu.getListView().performItemClick(null, 1, 1);
        assertEquals("Defekt", ((TextView) row(form, 2, R.id.spinner_attr_button)).getText().toString());

        EditText number = row(form, 3, R.id.numeric_attribute);
        AppDriver.click(number);
        // Typing 3.456 is accepted. Inserting a 2 in front would give 23.456, outside the 0 to 20
        // range, so it is refused and the range warning shows. The stored value is later rounded
        // to 3.46.
        number.getText().append("3.456");
        number.getText().insert(0, "2");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("3.456", number.getText().toString());
        assertTrue(AppDriver.describe(form.getWindow().getDecorView()).contains(form.getString(R.string.warning_the_value_must_be_between, 0.0, 20.0)));

        AppDriver.click(row(form, 4, R.id.date_attribute_text));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so 4 is May. The row shows 17-05-2024 and the
        // stored value is 2024-05-17.
        date.updateDate(2024, 4, 17);
        press(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("17-05-2024", ((TextView) row(form, 4, R.id.date_attribute_text)).getText().toString());

        AppDriver.click(row(form, 5, R.id.time_attribute_text));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time 14:05 is stored with seconds, as 14:05:00.
        time.updateTime(14, 5);
        press(time, DialogInterface.BUTTON_POSITIVE);

        AppDriver.click(row(form, 6, R.id.attribute_checkbox));
        assertEquals("ImageAngleAttribute", ((TextView) row(form, 9, R.id.error_text)).getText().toString());

        save(form);
        // Save returns RESULT_OK. Each edited attribute, 1002 to 1007, is stored for reg-101, and
        // the point's Tema is set to #ff0000.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<Integer, String> stored = values("reg-101");
        assertEquals("Revnet", stored.get(1002));
        assertEquals("Defekt", stored.get(1003));
        assertEquals("3.46", stored.get(1004));
        assertEquals("2024-05-17", stored.get(1005));
        assertEquals("14:05:00", stored.get(1006));
        assertEquals("true", stored.get(1007));
        assertEquals("#ff0000", DigitizeDriver.group("reg-101").get(0).Tema);
    }

    @Test
    public void aNumberWithoutDecimalsTakesWholeNumbersOnly() throws Exception {
        // Row 1 of feature 103 is a number without decimals, so appending .5 to 12 is refused and
        // 12 remains.
        EditText number = row(form(103), 1, R.id.numeric_attribute);
        AppDriver.click(number);
        number.getText().append("12");
        number.getText().append(".5");
        assertEquals("12", number.getText().toString());
    }

    @Test
    public void aWriteThatThrowsIsToldAndTheProgressDialogCloses() throws Exception {
        // The steps and checks for this case are in DigitizeDriver, run against feature 102 and
        // attribute 1011.
        DigitizeDriver.saveFailsOnAThemeWithoutValue(form(102), 102, 1011);
    }

    @Test
    public void editModeWithoutItsPointClosesTheFormUnsaved() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        prefs().edit().putInt("FEATURE_ID", 101).putString("GROUP_ID", "reg-101").commit();
        // In edit mode the form looks for the group's stored point. None was added here, so the
        // form finishes at once with RESULT_CANCELED.
        Intent edit = new Intent(AppDriver.app(), FeatureActivity.class).putExtra("EDIT_MODE", true);
        FeatureActivity form = Robolectric.buildActivity(FeatureActivity.class, edit).setup().get();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
    }

    @Test
    public void aMinimumAboveZeroStillLetsTheNumberBeTypedDigitByDigit() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        ((NumericAttribute) GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(103).Attributes.get(1)).MinValue = 10;
        // The minimum of 10 was set in the loaded configuration before the form was built. The
        // first digit, 1, is below it but must still be accepted so that 15 can be typed and
        // stored for attribute 1022.
        FeatureActivity form = form(103, "reg-103");
        EditText number = row(form, 1, R.id.numeric_attribute);
        AppDriver.click(number);
        number.getText().append("1");
        number.getText().append("5");
        assertEquals("15", number.getText().toString());
        save(form);
        assertEquals("15", values("reg-103").get(1022));
    }

    /**
     * Feature 102 (a text of at most 50 characters, a menu) with a checkbox, eight labels, a second
     * checkbox and a text without limit added: on a short screen scrolled to the end, the last two
     * rows reuse the holders of the first checkbox and the first text.
     */
    @Test
    @Config(qualifiers = "h400dp")
    public void aRecycledRowKeepsTheValueAndTheLimitOfTheRowItShowedBefore() throws Exception {
        MapDriver.chooseConfiguration("anne@vandvaerk.dk", "Vand2024", 4201);
        java.util.List<Attribute> attributes = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(102).Attributes;
        java.util.List<Attribute> brond = GlobalState.getAppConfiguration().CurrentAppConfiguration.getFeature(101).Attributes;
        Cloner cloner = new Cloner();
        // Eleven copies are appended after feature 102's two attributes, at positions 2 to 12. The
        // ids are 1097 and 1098, copied from feature 101's row 6; 1001, copied eight times from
        // row 0; and 1096, copied from feature 102's own first attribute. Deep clones let ID
        // change without touching the originals.
        for (int id : new int[] {1097, 1001, 1001, 1001, 1001, 1001, 1001, 1001, 1001, 1098, 1096}) {
            Attribute copy = cloner.deepClone(id == 1096 ? attributes.get(0) : brond.get(id == 1001 ? 0 : 6));
            copy.ID = id;
            attributes.add(copy);
        }
        ((TextAttribute) attributes.get(12)).Length = -1;
        // Position 12 is the 1096 copy, and its Length of -1 removes the 50-character limit the
        // copied text had.
        FeatureActivity form = form(102, "reg-102");
        // The 1097 checkbox at position 2 is checked before scrolling, so its holder carries a
        // value when it is reused further down.
        AppDriver.click(row(form, 2, R.id.attribute_checkbox));
        RecyclerView list = form.findViewById(R.id.attribute_list);
        // Seven scrolls of 100 pixels, each followed by an idle, reach the end of the list on the
        // 400dp screen, where rows 11 and 12 are bound to reused holders.
        for (int i = 0; i < 7; i++) {
            list.scrollBy(0, 100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        EditText text = row(form, 12, R.id.edit_attr);
        text.setText(new String(new char[80]).replace('\0', 'x'));
        // All 80 characters are kept, so the reused holder did not keep the 50-character limit of
        // the row it showed before.
        assertEquals(80, text.length());
        save(form);
        // 1097 is still stored as true after its holder was reused for another row.
        assertEquals("true", values("reg-102").get(1097));
    }

    @Test
    public void requiredFieldsLeftEmptyShowTheDialogAndAWfstFeatureIsCreated() throws Exception {
        FeatureActivity form = form(107);
        // Saving feature 107 with its required Nummer field empty opens an alert naming that field
        // and leaves the form open.
        AppDriver.click(form.findViewById(R.id.button_gem_attributter));
        assertEquals(form.getString(R.string.required_fields_not_filled_message, "Nummer"),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(form.isFinishing());

        ((EditText) row(form, 0, R.id.edit_attr)).setText("H-17");
        save(form);
        // Once filled in, the value is stored with WFSTAction CREATE.
        AttributeValue number = new DataAccess(form).getAttributeValues("reg-107").get(0);
        assertEquals("H-17", number.AttributeValue);
        assertEquals("CREATE", number.WFSTAction);
    }

    @Test
    public void cancelDeletesTheNewRegistration() throws Exception {
        FeatureActivity form = form(102);
        // Cancel finishes the form with RESULT_CANCELED and deletes the point the helper stored
        // for reg-102.
        AppDriver.click(form.findViewById(R.id.button_cancel));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        assertTrue(DigitizeDriver.group("reg-102").isEmpty());
    }

    @Test
    public void aFeatureWithOneMenuGoesToTheQuickListWhichStoresTheChoice() throws Exception {
        FeatureActivity form = form(106);
        // Feature 106 has a single menu, so the form finishes at once and hands over to
        // QuickListActivity, which AppDriver.follow builds from the started intent.
        assertTrue(form.isFinishing());
        QuickListActivity quick = (QuickListActivity) AppDriver.follow(form).get();
        // Picking row 1 stores Stor for attribute 1051, sets the point's Tema to #cc0000, finishes
        // the list and resets MODE to 0.
        shadowOf((android.widget.ListView) quick.findViewById(R.id.list_quick)).performItemClick(1);
        assertTrue(quick.isFinishing());
        assertEquals("Stor", values("reg-106").get(1051));
        assertEquals("#cc0000", DigitizeDriver.group("reg-106").get(0).Tema);
        assertEquals(0, prefs().getInt("MODE", -1));
    }

    @Test
    public void rememberedValuesFillTheNextRegistration() throws Exception {
        FeatureActivity form = form(102);
        // With REMEMBER_STYLE on, save keeps the typed text in EDIT_1011, and the form for the
        // next group starts with it filled in.
        prefs().edit().putBoolean("REMEMBER_STYLE", true).commit();
        ((EditText) row(form, 0, R.id.edit_attr)).setText("PVC");
        save(form);
        assertEquals("PVC", prefs().getString("EDIT_1011", ""));

        form = form(102, "reg-102-next");
        assertEquals("PVC", ((EditText) row(form, 0, R.id.edit_attr)).getText().toString());
    }

    /** Opens the stored registration of the local list's first row, as a tap does. */
    private static FeatureActivity edit() throws Exception {
        FeatureListLocalActivity list = Robolectric.buildActivity(FeatureListLocalActivity.class).setup().get();
        // Tapping row 0 of the local list starts the form for that stored registration.
        shadowOf((ListView) list.findViewById(R.id.list_geopoint)).performItemClick(0);
        return (FeatureActivity) AppDriver.follow(list).get();
    }

    @Test
    public void aStoredRegistrationIsEditedFromTheLocalListWithItsGeometryShown() throws Exception {
        FeatureActivity form = form(101);
        // For a new registration of feature 101, the text row is 1 and the checkbox row is 6. With
        // REMEMBER_STYLE on, the checkbox is also kept under CHECKBOX_1007.
        prefs().edit().putBoolean("REMEMBER_STYLE", true).commit();
        ((EditText) row(form, 1, R.id.edit_attr)).setText("Revnet");
        AppDriver.click(row(form, 6, R.id.attribute_checkbox));
        save(form);

        FeatureActivity edit = edit();
        // In edit mode every attribute row moves down by one, because row 0 is a small geometry
        // map. The same text and checkbox are therefore at positions 2 and 7.
        assertEquals("true", prefs().getString("CHECKBOX_1007", ""));
        assertEquals("Revnet", ((EditText) row(edit, 2, R.id.edit_attr)).getText().toString());
        assertTrue(((CheckBox) row(edit, 7, R.id.attribute_checkbox)).isChecked());
        OLMapView small = row(edit, 0, R.id.attribute_geometry_map);
        // After finishPageLoad and a wait of up to 10000 ms for initialisation, the small map's
        // recorded calls include 55.7, the stored point's latitude.
        MapDriver.finishPageLoad(small);
        assertTrue(AppDriver.waitFor(small::isInitialized, 10000));
        assertFalse(MapDriver.calls("55.7").isEmpty());
        // The edit icon on the geometry row opens MapEditActivity.
        AppDriver.click(row(edit, 0, R.id.attribute_header_ic_edit));
        assertEquals(MapEditActivity.class.getName(), DigitizeDriver.started(edit));

        ((EditText) row(edit, 2, R.id.edit_attr)).setText("Udskiftet");
        // Saving an edit replaces the stored value for 1002 and keeps exactly one point in the
        // group, rather than adding another.
        save(edit);
        assertEquals("Udskiftet", values("reg-101").get(1002));
        assertEquals(1, DigitizeDriver.group("reg-101").size());
    }

    @Test
    public void deleteInEditModeRemovesTheRegistrationAfterConfirming() throws Exception {
        // The registration is saved first so that the local list has a row to open. Delete asks
        // for confirmation; after the positive button, the group's points and attribute values are
        // both gone.
        save(form(102));
        FeatureActivity edit = edit();
        AppDriver.click(edit.findViewById(R.id.button_delete));
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertTrue(DigitizeDriver.group("reg-102").isEmpty());
        assertTrue(values("reg-102").isEmpty());
    }

    @Test
    public void aPhotoFromTheCameraOrTheGalleryAndDeletingIt() throws Exception {
        FeatureActivity form = form(101);
        // Row 7 is the photo attribute. Item 0 of its add dialog starts ACTION_IMAGE_CAPTURE with
        // an output URI named after the group and attribute id, reg-101_1008.
        AppDriver.click(row(form, 7, R.id.attribute_header_ic_add));
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes the picture where the provider's URI points (provider_paths: images = gismo/images/).
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://dk.geonote.drikkevand.provider/images/reg-101_1008", output.toString());
        // The test writes the picture itself, three bytes, at the file behind that URI. It then
        // returns RESULT_OK, after which the file card is visible.
        File photo = new File(Environment.getExternalStorageDirectory(), "gismo/images/reg-101_1008");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, row(form, 7, R.id.attribute_file_card_view).getVisibility());

        // After the photo is deleted, item 1 picks from the gallery instead. The picked file's
        // four bytes are copied over the same reg-101_1008 file, replacing the three from the
        // camera.
        AppDriver.click(row(form, 7, R.id.attribute_header_ic_delete));
        AppDriver.click(row(form, 7, R.id.attribute_header_ic_add));
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[] {4, 5, 6, 7});
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(4, photo.length());
        save(form);
        // The stored value at index 7 holds the attribute id 1008 rather than a path, with
        // MimeType image.
        AttributeValue stored = new DataAccess(form).getAttributeValues("reg-101").get(7);
        assertEquals("1008", stored.AttributeValue);
        assertEquals("image", stored.MimeType);
    }

    @Test
    public void aCancelledPhotoClearsTheValue() throws Exception {
        FeatureActivity form = form(101);
        AppDriver.click(row(form, 7, R.id.attribute_header_ic_add));
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // A cancelled gallery pick leaves the value for 1008 as an empty string once saved.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        save(form);
        assertEquals("", values("reg-101").get(1008));
    }

    @Test
    public void aSoundIsRecordedStoppedAndPlayed() throws Exception {
        FeatureActivity form = form(101);
        AppDriver.click(row(form, 8, R.id.attribute_file_audio_record));
        // While a recording is running, save is refused with a toast asking to stop first.
        AppDriver.click(form.findViewById(R.id.button_gem_attributter));
        assertEquals(form.getString(R.string.error_stop_record), ShadowToast.getTextOfLatestToast());
        AppDriver.click(row(form, 8, R.id.attribute_file_audio_stop));
        // Stopping writes reg-101_1009 beside the photos. ShadowMediaPlayer is given a 2000 ms
        // duration for that file so play can start and the pause control shows.
        File sound = new File(Environment.getExternalStorageDirectory(), "gismo/images/reg-101_1009");
        assertTrue(sound.exists());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(form, Uri.fromFile(sound)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        AppDriver.click(row(form, 8, R.id.attribute_file_audio_play));
        assertEquals(View.VISIBLE, row(form, 8, R.id.attribute_file_audio_pause).getVisibility());
        save(form);
        // Index 8 of the stored values is the sound, saved with MimeType audio/mp4.
        assertEquals("audio/mp4", new DataAccess(form).getAttributeValues("reg-101").get(8).MimeType);
    }
}
