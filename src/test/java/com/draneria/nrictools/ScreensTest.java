/*
 * Tests the secondary screens directly. These are the barcode and card screens opened with a
 * generateData extra, the bulk generator writing a file to external storage, and the history list
 * with its migration of old data, swipe delete, export and clear. The picture popup and
 * PopUpWindow.generateNric's check letters and rejections are covered as well. Results are read
 * from views, toasts, started intents, files and shared preferences.
 */
package com.draneria.nrictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.draneria.nrictools.model.SavedNric;
import com.draneria.nrictools.swipe.SwipeToDeleteCallback;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static <T extends Activity> T open(Class<T> screen, String nric) {
        // Gives the screen the same generateData extra that MainActivity.showNric sends, then runs
        // it up to resumed.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("generateData", nric)).setup().get();
    }

    static int resId(ImageView view) {
        // The drawable resource id that the image was loaded from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void barcodeScreenShowsNricAndBarcode() {
        GenerateBarCode screen = open(GenerateBarCode.class, "S1234567D");
        assertEquals("S1234567D", ((TextView) screen.findViewById(R.id.textViewNRIC)).getText().toString());
        ImageView barcode = screen.findViewById(R.id.barcodeView);
        // A barcode bitmap must exist; its contents are not decoded.
        assertNotNull(((BitmapDrawable) barcode.getDrawable()).getBitmap());
    }

    @Test
    public void cardScreenPicksTypeFromPrefix() {
        // The card type and shape follow the prefix: T gives the citizen card and F the foreigner
        // card.
        fullCardView citizen = open(fullCardView.class, "T1234567J");
        assertEquals("Card type: Singapore citizen/Permanent resident", ((TextView) citizen.findViewById(R.id.cardTypeText)).getText().toString());
        assertEquals(R.drawable.cardshape, resId(citizen.findViewById(R.id.rectangleShape)));
        fullCardView foreigner = open(fullCardView.class, "F1234567N");
        assertEquals("Card type: Foreigner (Employment/Student pass)", ((TextView) foreigner.findViewById(R.id.cardTypeText)).getText().toString());
        assertEquals(R.drawable.cardshapeforeigner, resId(foreigner.findViewById(R.id.rectangleShape)));
        assertNotNull(((ImageView) foreigner.findViewById(R.id.barcodeImage)).getDrawable());
    }

    File[] bulkFiles() {
        // The folder the bulk generator writes to; listFiles returns null when the folder does not
        // exist.
        return new File(Environment.getExternalStorageDirectory(), "NRICTools").listFiles();
    }

    @Test
    public void bulkExportWritesChosenCount() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs AsyncTask work at once on the calling thread, so the file already exists when the
        // looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PopUpWindow popup = Robolectric.buildActivity(PopUpWindow.class).setup().get();
        ((Spinner) popup.findViewById(R.id.spinner)).setSelection(2);
        ((EditText) popup.findViewById(R.id.editText2)).setText("12");
        ((NumberPicker) popup.findViewById(R.id.numberPicker)).setValue(3);
        // With spinner position 2, 12 typed and a count of 3, the file must hold three valid NRICs
        // starting with F12.
        popup.ButtonGenerate(null);
        shadowOf(Looper.getMainLooper()).idle();
        File[] files = bulkFiles();
        assertEquals(1, files.length);
        // The name is Bulk_ followed by fourteen digits.
        assertTrue(files[0].getName().matches("Bulk_\\d{14}\\.txt"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        assertEquals(3, lines.size());
        for (String line : lines) assertTrue(line, line.startsWith("F12") && new MainActivity().isValidNric(line));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void bulkExportWithoutPermissionAsks() {
        // Without the storage permission, generating asks for it instead of writing.
        PopUpWindow popup = Robolectric.buildActivity(PopUpWindow.class).setup().get();
        popup.ButtonGenerate(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The request carries code 112, and no folder appears.
        assertEquals(112, shadowOf(popup).getLastRequestedPermission().requestCode);
        assertNull(bulkFiles());
    }

    @Test
    public void historyListsMigratesDeletesExportsAndClears() throws Exception {
        Activity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two entries go into the current JSON store, plus one NRIC in the legacy plain-list
        // store, which History should merge.
        LinkedList<SavedNric> stored = new LinkedList<>(Arrays.asList(new SavedNric("S1234567D", "", new Date(0)), new SavedNric("T1234567J", "", new Date(0))));
        app.getSharedPreferences("newSavedNRICs", 0).edit().putString("newSavedNRICs", new Gson().toJson(stored)).commit();
        app.getSharedPreferences("savedNRICs", 0).edit().putString("savedNRICs", "[\"G1234567X\"]").commit();

        History history = Robolectric.buildActivity(History.class).setup().get();
        RecyclerView list = history.findViewById(R.id.mRecycler);
        // Opening History folds the legacy entry in: there are three rows, a toast is shown and
        // the legacy value is emptied.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Successfully ported old History data", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.getSharedPreferences("savedNRICs", 0).getString("savedNRICs", ""));
        // Each stored entry has one nric key, so three entries split the JSON into four pieces.
        assertEquals(3, history.getSharedPreferences("newSavedNRICs", 0).getString("newSavedNRICs", "").split("nric").length - 1);

        // Measure and layout make the RecyclerView create view holders; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Swiping row 0, S1234567D, to the left removes it from the list and from the saved JSON.
        new SwipeToDeleteCallback(history.adapter).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(2, list.getAdapter().getItemCount());
        String json = history.getSharedPreferences("newSavedNRICs", 0).getString("newSavedNRICs", "");
        assertFalse(json.contains("S1234567D"));

        history.findViewById(R.id.fab).performClick();
        // The fab asks for a document to create, and the test answers that request itself.
        Intent pick = shadowOf(history).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        Uri file = Uri.parse("content://documents/history.txt");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Routes writes made to this content Uri into the in-memory stream.
        shadowOf(history.getContentResolver()).registerOutputStream(file, out);
        shadowOf(history).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        // Exported lines follow list order: T1234567J with text after its comma, then the migrated
        // G1234567X with nothing after its comma.
        String[] lines = out.toString().trim().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].startsWith("T1234567J, "));
        assertEquals("G1234567X,", lines[1].trim());

        // Clear all empties the store and closes the screen.
        assertTrue(MenuHelper.select(history, "Clear all"));
        assertEquals("", history.getSharedPreferences("newSavedNRICs", 0).getString("newSavedNRICs", ""));
        assertTrue(history.isFinishing());
    }

    @Test
    public void popupShowsPicture() {
        GeneratePopUp popup = Robolectric.buildActivity(GeneratePopUp.class).setup().get();
        ImageView picture = popup.findViewById(R.id.imageView11);
        assertTrue(picture.isShown());
        // The popup shows the launcher icon.
        assertEquals(R.mipmap.ic_launcher, resId(picture));
    }

    @Test
    public void generateNricCheckLetters() {
        PopUpWindow generator = new PopUpWindow();
        // Each full seven-digit prefix gets a fixed check letter.
        assertEquals("S1234567D", generator.generateNric("S1234567"));
        assertEquals("T1234567J", generator.generateNric("T1234567"));
        assertEquals("F1234567N", generator.generateNric("F1234567"));
        assertEquals("G1234567X", generator.generateNric("G1234567"));
        // A short prefix is padded to nine characters and still passes validation.
        String padded = generator.generateNric("T12");
        assertTrue(padded, padded.length() == 9 && padded.startsWith("T12") && new MainActivity().isValidNric(padded));
    }

    @Test
    public void generateNricRejectsBadPrefixes() {
        PopUpWindow generator = new PopUpWindow();
        // Null comes back for an empty string, an unknown prefix letter or a non-digit.
        assertNull(generator.generateNric(""));
        assertNull(generator.generateNric("A1234567"));
        assertNull(generator.generateNric("S12a4567"));
    }
}
