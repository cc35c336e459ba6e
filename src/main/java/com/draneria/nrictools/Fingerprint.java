/*
 * Turns the swirl icon on and has FingerprintAuth listen to the system fingerprint service for
 * this screen; destroying the screen cancels FingerprintAuth's static close timer.
 */
package com.draneria.nrictools;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mattprecious.swirl.SwirlView;

/**
 * Shows the user's own card once a recognised finger touches the sensor; FingerprintAuth does the
 * work.
 */
public class Fingerprint extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        SwirlView swirl = findViewById(R.id.imageFingerprint);
        swirl.setState(SwirlView.State.ON);
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        new FingerprintAuth(this).startAuthentication(fingerprintManager, null);
    }

    @Override
    protected void onDestroy() {
        // The timer lives in a static field, so cancelling it here keeps it from outliving this
        // screen.
        FingerprintAuth.cancelCloseTimer();
        super.onDestroy();
    }
}
