/*
 * Exercises MainActivity under Robolectric: taps and held presses on the generate and backspace
 * buttons, the check, barcode and card actions, the picture transition, the options menu and
 * isValidNric. Held presses are built from raw touch events with the main looper's simulated clock
 * advanced between them, so the repeat timing is deterministic. Results are read back from the
 * NRIC field, from toasts, from started intents and from shared preferences.
 */
package com.draneria.nrictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.draneria.nrictools.model.SavedNric;
import com.draneria.nrictools.oss.OssLicences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;
    EditText nricText;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nricText = activity.findViewById(R.id.nricText);
    }

    void press(View button, long holdMillis) {
        // Ends the press with ACTION_UP, which the backspace test counts as one more click.
        press(button, holdMillis, MotionEvent.ACTION_UP);
    }

    void press(View button, long holdMillis, int endAction) {
        // The same down time is reused for the closing event so that both events belong to one
        // gesture.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the simulated clock runs the repeat callbacks that the listener posts while
        // the button is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), endAction, 1, 1, 0));
        // Runs anything that the release posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void generateTapShowsOneNricForChosenPrefix() {
        ((Spinner) activity.findViewById(R.id.prefixSpinner)).setSelection(3);
        activity.findViewById(R.id.generateButton).performClick();
        String nric = nricText.getText().toString();
        assertTrue(nric, nric.startsWith("G") && activity.isValidNric(nric));
    }

    @Test
    public void holdingGenerateRepeats() {
        Set<String> shown = new HashSet<>();
        // Collects each text shown in the field. A set ignores repeats, so only differing NRICs
        // count.
        nricText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        press(activity.findViewById(R.id.generateButton), 800);
        // 800 ms of holding must produce at least five different NRICs.
        assertTrue("shown " + shown.size(), shown.size() >= 5);
        int after = shown.size();
        // Half a second more without touch must add nothing, which shows the release removed the
        // pending repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("release stops the repeat", after, shown.size());
        // ACTION_CANCEL ends the gesture without a release.
        press(activity.findViewById(R.id.generateButton), 600, MotionEvent.ACTION_CANCEL);
        after = shown.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("a cancelled gesture stops the repeat", after, shown.size());
    }

    @Test
    public void backspaceTapAndHold() {
        nricText.setText("S1234567D");
        // A plain tap removes one character: nine become eight.
        activity.findViewById(R.id.backspaceButton).performClick();
        assertEquals("S1234567", nricText.getText().toString());
        press(activity.findViewById(R.id.backspaceButton), 850);
        // deletions at 500, 600, 700 and 800 ms, then the release's own click
        assertEquals("S12", nricText.getText().toString());
        // Reset to nine characters so the cancelled hold starts from a known length.
        nricText.setText("S1234567D");
        press(activity.findViewById(R.id.backspaceButton), 650, MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // deletions at 500 and 600 ms; a cancelled gesture neither clicks nor goes on deleting
        assertEquals("S123456", nricText.getText().toString());
    }

    @Test
    public void checkStoresValidNricInHistory() {
        nricText.setText("S1234567D");
        activity.buttonCheck(null);
        assertEquals("Valid NRIC", ShadowToast.getTextOfLatestToast());
        // The wrong check letter is rejected, so this entry must not reach the store.
        nricText.setText("S1234567A");
        activity.buttonCheck(null);
        assertEquals("Invalid NRIC", ShadowToast.getTextOfLatestToast());
        String json = activity.getSharedPreferences("newSavedNRICs", 0).getString("newSavedNRICs", "");
        LinkedList<SavedNric> saved = new Gson().fromJson(json, new TypeToken<LinkedList<SavedNric>>() { }.getType());
        // Only the valid check was stored.
        assertEquals(1, saved.size());
        assertEquals("S1234567D", saved.get(0).getNric());
        assertEquals("", saved.get(0).getRemark());
    }

    @Test
    public void barcodeAndCardStartOnlyForValidNric() {
        nricText.setText("T1234567J");
        activity.buttonBarcode(null);
        // getNextStartedActivity removes the intent it returns, so each call sees the next one.
        Intent barcode = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenerateBarCode.class.getName(), barcode.getComponent().getClassName());
        assertEquals("T1234567J", barcode.getStringExtra("generateData"));
        activity.buttonCard(null);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(fullCardView.class.getName(), card.getComponent().getClassName());
        nricText.setText("");
        activity.buttonCard(null);
        activity.buttonBarcode(null);
        // Empty text fails validation for both actions, so no further intent is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Invalid NRIC", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureOpensPopupWithSharedElement() {
        View frame = activity.findViewById(R.id.pictureFrame);
        // The view's transitionName must equal the name that MainActivity passes when it starts
        // the popup.
        assertEquals("hello", frame.getTransitionName());
        frame.performClick();
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneratePopUp.class.getName(), popup.getComponent().getClassName());
    }

    @Test
    public void menuStartsScreensAndSavesTheme() {
        // Each menu title is paired with the activity class it should start.
        String[][] entries = {{"History", History.class.getName()}, {"Bulk generate", PopUpWindow.class.getName()},
                {"My card", Fingerprint.class.getName()}, {"Open-source licences", OssLicences.class.getName()}};
        for (String[] entry : entries) {
            assertTrue(MenuHelper.select(activity, entry[0]));
            assertEquals(entry[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // amber is a theme item, and its title is the value that MainActivity stores.
        assertTrue(MenuHelper.select(activity, "amber"));
        assertEquals("amber", activity.getSharedPreferences("theme", 0).getString("color", null));
    }

    @Test
    public void isValidNricRules() {
        // These check letters match the ones generateNric produces in ScreensTest.
        assertTrue(activity.isValidNric("S1234567D"));
        assertTrue(activity.isValidNric("G1234567X"));
        assertFalse("wrong letter", activity.isValidNric("S1234567E"));
        assertFalse("wrong length", activity.isValidNric("S1234567DD"));
        assertFalse("too short", activity.isValidNric("S123"));
        assertFalse(activity.isValidNric(null));
    }
}
