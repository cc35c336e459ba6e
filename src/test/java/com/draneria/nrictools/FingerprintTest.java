/*
 * Drives the my-card flow under Robolectric. An NRIC is typed into MainActivity and saved through
 * the menu, and the Fingerprint screen is built from the intent that the My card entry starts. The
 * shadow fingerprint manager then reports a recognised or rejected finger. The main looper is
 * advanced by simulated time so that delayed screen updates run. The tests check the card shown,
 * the prompt's text and colour, the path taken when no card is stored, and that invalid input
 * stores nothing.
 */
package com.draneria.nrictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    MainActivity main;
    ShadowFingerprintManager sensor;
    ActivityController<Fingerprint> myCard;

    @Before
    public void start() {
        // Grants the permission that the fingerprint calls check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // Puts a fixed ANDROID_ID into secure settings before any activity starts, so every run
        // reads the same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The extracted shadow lets the tests report touches through authenticationSucceeds and
        // authenticationFails.
        sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // Hardware present and one enrolled finger, so authentication can start.
        sensor.setDefaultFingerprints(1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    Fingerprint openMyCard() {
        MenuHelper.select(main, "My card");
        // Building from the intent that MainActivity actually started also checks the menu wiring;
        // the controller is kept so the screen can be torn down later.
        myCard = Robolectric.buildActivity(Fingerprint.class, shadowOf(main).getNextStartedActivity()).setup();
        return myCard.get();
    }

    Fingerprint saveAndOpen(String nric) {
        ((EditText) main.findViewById(R.id.nricText)).setText(nric);
        MenuHelper.select(main, "Save as my card");
        String stored = main.getSharedPreferences("secret", 0).getString("encrypted", null);
        assertNotNull(stored);
        // The stored string must differ from the NRIC, so the number is not kept as plain text.
        assertNotEquals(nric, stored);
        return openMyCard();
    }

    static String text(Fingerprint screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void recognisedFingerShowsCard(String nric, String type, int drawable) {
        Fingerprint screen = saveAndOpen(nric);
        sensor.authenticationSucceeds();
        // Runs every main-looper task due within the next three seconds of simulated time, which
        // lets the card appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Below is the card for " + nric, text(screen, R.id.textView4));
        assertEquals(type, text(screen, R.id.textView5));
        // getCreatedFromResId tells which drawable backs the card, separating the citizen style
        // from the foreigner style.
        assertEquals(drawable, shadowOf(((ImageView) screen.findViewById(R.id.imageFingerprintView)).getDrawable()).getCreatedFromResId());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageFingerprintBarcode)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cardFullLayout).getVisibility());
        assertTrue(text(screen, R.id.textView7), text(screen, R.id.textView7).startsWith("My card will close in: 5"));
        assertEquals("My card", screen.getTitle().toString());
        // Walking the lifecycle down to destroy runs Fingerprint.onDestroy, which must leave the
        // static timer null.
        myCard.pause().stop().destroy();
        assertNull("leaving stops the close timer", FingerprintAuth.closeTimer);
    }

    @Test
    public void savedCitizenCardShownForRecognisedFinger() {
        recognisedFingerShowsCard("S1234567D", "Card type: Singapore citizen/Permanent resident", R.drawable.cardshape);
    }

    @Test
    public void savedForeignerCardShownForRecognisedFinger() {
        recognisedFingerShowsCard("G1234567X", "Card type: Foreigner (Employment/Student pass)", R.drawable.cardshapeforeigner);
    }

    @Test
    public void unrecognisedFingerFailsThenPromptReturns() {
        Fingerprint screen = saveAndOpen("T1234567J");
        sensor.authenticationFails();
        TextView prompt = screen.findViewById(R.id.touchSensor);
        // A rejected finger turns the prompt into the failure message, shown in the failure
        // colour.
        assertEquals("Authentication failed", prompt.getText().toString());
        assertEquals(Color.parseColor("#E53935"), prompt.getCurrentTextColor());
        // After four simulated seconds the prompt returns to its usual text in black.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Touch fingerprint sensor", prompt.getText().toString());
        assertEquals(Color.BLACK, prompt.getCurrentTextColor());
    }

    @Test
    public void myCardWithoutSavedCardSaysCorruptedAndCloses() {
        // Robolectric gives each test fresh preferences, so no card is stored and a successful
        // touch finds nothing to decrypt.
        Fingerprint screen = openMyCard();
        sensor.authenticationSucceeds();
        assertEquals("NRIC data corrupted\nPlease add your NRIC again", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void invalidNricIsNotSavedAsCard() {
        ((EditText) main.findViewById(R.id.nricText)).setText("S1234567A");
        // validNricEntered stops the wrong check letter before any encryption takes place.
        MenuHelper.select(main, "Save as my card");
        assertEquals("Invalid NRIC", ShadowToast.getTextOfLatestToast());
        assertNull(main.getSharedPreferences("secret", 0).getString("encrypted", null));
    }
}
