/*
 * Drives a fingerprint unlock screen: once a fingerprint is accepted, it decrypts a stored NRIC
 * string and shows it as a card with a barcode. startAuthentication hands this object to
 * FingerprintManager as its callback, and the error, failure and help callbacks flash the
 * indicator and a coloured message that clearTouchMessage later resets. On success the value is
 * read from the "secret" preferences and decrypted with decryptAes, using keyBytes and the
 * ANDROID_ID-derived ivBytes. A valid value is rendered as a CODE_39 barcode, and the status views
 * are faded out. When that fade ends, onAnimationEnd reveals the card and starts a 60-second close
 * timer that cancelCloseTimer can stop.
 */
package com.draneria.nrictools;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import com.mattprecious.swirl.SwirlView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Acts both as the fingerprint callback and as the listener for the fade-out, so the card is
 * revealed only after that animation ends. Every callback casts context to Fingerprint, so the
 * constructor must be given that activity.
 */
public class FingerprintAuth extends FingerprintManager.AuthenticationCallback implements Animation.AnimationListener {

    /**
     * Made fresh on each startAuthentication call and handed to FingerprintManager; nothing in
     * this class cancels it.
     */
    private CancellationSignal cancellationSignal;
    private Context context;
    /**
     * Static, so cancelCloseTimer can stop the running timer without an instance. Only the latest
     * timer is held, and starting a new one does not cancel the one it replaces.
     */
    static CountDownTimer closeTimer;
    /**
     * Built on the thread that constructs this object and kept as a field so
     * onAuthenticationSucceeded can remove pending clearTouchMessage posts. The indicator resets
     * use local Handlers and cannot be removed that way.
     */
    final Handler handler = new Handler();

    /**
     * keyBytes joins chosen fields into the key and ivBytes uses others as IV padding, so changing
     * any value or the order of the joins makes stored data unreadable.
     */
    char keyChar01 = 36;
    char keyChar02 = 124;
    char keyChar03 = 109;
    char keyChar04 = 110;
    char keyChar05 = 91;
    char keyChar06 = 54;
    char keyChar07 = 99;

    char keyChar08 = 104;
    char keyChar09 = 48;
    char keyChar10 = 104;
    char keyChar11 = 73;
    char keyChar12 = 112;
    char keyChar13 = 121;
    char keyChar14 = 103;
    char keyChar15 = 33;
    char keyChar16 = 47;
    char keyChar17 = 51;

    char keyChar18 = 114;
    char keyChar19 = 71;
    char keyChar20 = 110;
    char keyChar21 = 33;
    char keyChar22 = 91;
    char keyChar23 = 116;
    char keyChar24 = 48;
    char keyChar25 = 83;
    char keyChar26 = 91;
    char keyChar27 = 99;
    char keyChar28 = 79;
    char keyChar29 = 108;
    char keyChar30 = 115;
    char keyChar31 = 110;
    char keyChar32 = 33;
    char keyChar33 = 100;
    char keyChar34 = 114;
    char keyChar35 = 51;
    char keyChar36 = 36;
    char keyChar37 = 116;
    char keyChar38 = 51;

    char keyChar39 = 84;
    char keyChar40 = 50;
    char keyChar41 = 79;
    char keyChar42 = 86;
    char keyChar43 = 112;
    char keyChar44 = 124;
    char keyChar45 = 121;
    char keyChar46 = 99;
    char keyChar47 = 48;
    char keyChar48 = 118;

    /**
     * Posted 4000 ms after each error, failure or help message to restore the default black
     * prompt. Several failures queue several copies, and one removeCallbacks call clears them all.
     */
    Runnable clearTouchMessage = new Runnable() {
        @Override
        public void run() {
            // Remove the touch message
            TextView txtWarning = ((Fingerprint)context).findViewById(R.id.touchSensor);
            txtWarning.setTextColor(Color.parseColor("#000000"));
            txtWarning.setText("Touch fingerprint sensor");
            txtWarning.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        }
    };

    public FingerprintAuth(Context context) {
        this.context = context;
    }

    /**
     * Without the USE_FINGERPRINT permission it returns with no callback and no message, leaving
     * the screen waiting. With a null handler argument, the callbacks come on the main looper.
     */
    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {

        cancellationSignal = new CancellationSignal();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this,null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

        // Cancellations skip the red indicator and message. Only the super call runs for them.
        if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED && errMsgId != FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {

            // Turn on the red light as an indicator
            SwirlView signalColour = ((Fingerprint)context).findViewById(R.id.imageFingerprint);
            // The ERROR state lasts 1500 ms and is then reset to ON by a Handler that nothing else
            // keeps, so a later success cannot cancel it.
            signalColour.setState(SwirlView.State.ERROR);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SwirlView signalColour = ((Fingerprint)context).findViewById(R.id.imageFingerprint);
                    signalColour.setState(SwirlView.State.ON);
                }
            }, 1500);

            // Update the authentication error
            TextView txtWarning = ((Fingerprint)context).findViewById(R.id.touchSensor);
            txtWarning.setTextColor(Color.parseColor("#E53935"));
            txtWarning.setText(errString);
            txtWarning.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

            // The red message stays for 4 seconds before the prompt returns, unless a success
            // removes the pending reset first.
            this.handler.postDelayed(clearTouchMessage, 4000);

        }

        super.onAuthenticationError(errMsgId, errString);

    }

    @Override
    public void onAuthenticationFailed() {

        // Turn on the red light as an indicator
        SwirlView signalColour = ((Fingerprint)context).findViewById(R.id.imageFingerprint);
        // Same 1500 ms red flash as an error; this is called for a readable fingerprint that did
        // not match.
        signalColour.setState(SwirlView.State.ERROR);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SwirlView signalColour = ((Fingerprint)context).findViewById(R.id.imageFingerprint);
                signalColour.setState(SwirlView.State.ON);
            }
        }, 1500);

        // Update the authentication failed
        TextView txtWarning = ((Fingerprint)context).findViewById(R.id.touchSensor);
        txtWarning.setTextColor(Color.parseColor("#E53935"));
        txtWarning.setText("Authentication failed");
        txtWarning.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

        // Each failure queues another reset, so with rapid failures the prompt can return 4
        // seconds after the first one while newer messages are still expected.
        this.handler.postDelayed(clearTouchMessage, 4000);
        super.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        // Turn on the red light as an indicator
        SwirlView signalColour = ((Fingerprint)context).findViewById(R.id.imageFingerprint);
        // Help messages flash the same red indicator, but the text below uses orange.
        signalColour.setState(SwirlView.State.ERROR);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SwirlView signalColour = ((Fingerprint)context).findViewById(R.id.imageFingerprint);
                signalColour.setState(SwirlView.State.ON);
            }
        }, 1500);

        // Update the authentication help
        TextView txtWarning = ((Fingerprint)context).findViewById(R.id.touchSensor);
        txtWarning.setTextColor(Color.parseColor("#FB8C00"));
        txtWarning.setText(helpString);
        txtWarning.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

        this.handler.postDelayed(clearTouchMessage, 4000);

        super.onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        // Stop clearing the authentication message
        handler.removeCallbacks(clearTouchMessage);

        // Fingerprint is valid - reset the indicator
        SwirlView signalColour = ((Fingerprint)context).findViewById(R.id.imageFingerprint);
        signalColour.setState(SwirlView.State.ON);

        // Find all the items to be modified
        ImageView barcode = ((Fingerprint)context).findViewById(R.id.imageFingerprintBarcode);
        ImageView cardView = ((Fingerprint)context).findViewById(R.id.imageFingerprintView);
        TextView title = ((Fingerprint)context).findViewById(R.id.textView4);
        TextView cardType = ((Fingerprint)context).findViewById(R.id.textView5);

        // Retrieve the existing secret string
        SharedPreferences preferences = context.getSharedPreferences("secret", Context.MODE_PRIVATE);
        // A missing entry gives null here, so decryption fails and the screen takes the
        // corrupted-data branch.
        String secretRetrieved = preferences.getString("encrypted", null);
        String decryptedSecretRetrieved = null;

        byte[] ivBytes = ivBytes();
        byte[] keyBytes = keyBytes();

        // Decrypt the retrieved string
        try {
            // Any decryption failure is only logged, which leaves the value null for the validity
            // check below.
            decryptedSecretRetrieved = decryptAes(secretRetrieved, keyBytes, ivBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if string has been corrupted (Shared Preferences -> Encrypted is empty)
        if(!new MainActivity().isValidNric(decryptedSecretRetrieved)) {

            // Information removed incorrectly or data corrupted
            SharedPreferences settings = context.getSharedPreferences("secret", Context.MODE_PRIVATE);
            // Clears the whole "secret" file and not just the encrypted entry, so the user must
            // register the NRIC again.
            settings.edit().clear().commit();

            Toast toast =  Toast.makeText(context, "NRIC data corrupted\nPlease add your NRIC again", Toast.LENGTH_SHORT);
            TextView v = toast.getView() != null ? toast.getView().findViewById(android.R.id.message) : null;
            if( v != null) v.setGravity(Gravity.CENTER);
            toast.show();

            // Close this activity
            ActivityCompat.finishAfterTransition(((Fingerprint)context));

        } else {

            // Get the width and height of the screen
            Display display = ((Fingerprint)context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            Bitmap bitmap = null;
            try {
                // The barcode size follows the display: for example, 1080 x 1920 gives 864 x 115,
                // since 1920 x 0.06 = 115.2 is cut to 115 by the cast. A null bitmap from
                // createBarcode simply clears the image.
                bitmap = createBarcode(decryptedSecretRetrieved, BarcodeFormat.CODE_39, (int) (width * 0.8),  (int) (height * 0.06));
                barcode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            title.setText("Below is the card for " + decryptedSecretRetrieved);
            // Relies on the validated value having at least one character. Only S, T, F and G
            // choose a card image; other letters leave the drawable as it was.
            String firstLetter = decryptedSecretRetrieved.substring(0, 1);
            int cardTypeInt = R.drawable.cardshape;

            if(firstLetter.equals("S") || firstLetter.equals("T")) {
                cardTypeInt = R.drawable.cardshape;
                cardType.setText("Card type: Singapore citizen/Permanent resident");
                cardView.setImageDrawable(context.getResources().getDrawable(cardTypeInt, context.getTheme()));
            } else if(firstLetter.equals("F") || firstLetter.equals("G")) {
                cardTypeInt = R.drawable.cardshapeforeigner;
                cardType.setText("Card type: Foreigner (Employment/Student pass)");
                cardView.setImageDrawable(context.getResources().getDrawable(cardTypeInt, context.getTheme()));
            }  else {
                // Unknown prefix: no card type shown
                cardType.setText("");
            }

            TextView txtWarning = ((Fingerprint)context).findViewById(R.id.touchSensor);
            txtWarning.setTextColor(Color.parseColor("#43A047"));
            txtWarning.setText("Fingerprint verified\nPlease wait...");
            txtWarning.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

            // Wait a moment so the success message is visible, then fade out
            Handler handler = new Handler();
            // The one-second delay keeps the green message readable. The views are set to GONE
            // before the fade starts, and onAnimationEnd then shows the card.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView txtWarning = ((Fingerprint)context).findViewById(R.id.touchSensor);
                    ImageView signalColour = ((Fingerprint)context).findViewById(R.id.imageFingerprint);
                    Animation fadeout = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                    // One Animation instance is shared by both views and carries this listener, so
                    // onAnimationEnd is where the card appears.
                    fadeout.setAnimationListener(FingerprintAuth.this);
                    txtWarning.setVisibility(View.GONE);
                    signalColour.setVisibility(View.GONE);
                    signalColour.startAnimation(fadeout);
                    txtWarning.startAnimation(fadeout);
                }
            }, 1000);

        }

        super.onAuthenticationSucceeded(result);
    }

    /**
     * The initial vector for the stored secret, from this device's ANDROID_ID, padded or cut
     * to 16 characters.
     */
    byte[] ivBytes() {
        // The IV depends on this device's ANDROID_ID, so data from another device or another ID
        // does not decrypt here. An ID of exactly 16 characters is used as it is.
        String iv = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The IV is taken from this device's ANDROID_ID. Data encrypted under another ID will not
        // decrypt here and is handled as corrupted by onAuthenticationSucceeded.
        if (iv.length() != 16) {
            if (iv.length() < 16) {
                // Appends 16 padding characters and then cuts the result to 16. For example, a
                // 15-character ID keeps only the first padding character.
                iv = iv + keyChar25+keyChar26+keyChar27+keyChar09+keyChar12+keyChar13+keyChar18+keyChar32+keyChar14+keyChar10+keyChar39+keyChar40+keyChar41+keyChar11+keyChar06+keyChar07;
                iv = iv.substring(0, 16);
            }
            if (iv.length() > 16) {
                iv = iv.substring(0, 16);
            }
        }
        // Uses the platform's default charset; every character must be a single byte for the IV to
        // stay at the 16 bytes CBC needs.
        return iv.getBytes();
    }

    /**
     * The AES key for the stored secret, used to encrypt it and to decrypt it.
     */
    byte[] keyBytes() {
        String key = "";

        // The five joins add 6 + 7 + 7 + 6 + 6 = 32 characters. Since each value is below 128,
        // this gives 32 bytes, which makes it an AES-256 key.
        key = "" +keyChar01+keyChar02+keyChar03+keyChar43+keyChar44+keyChar45;
        key += "" +keyChar46+keyChar47+keyChar33+keyChar35+keyChar36+keyChar37+keyChar38;
        key += "" +keyChar42+keyChar48+keyChar16+keyChar17+keyChar04+keyChar05+keyChar08;
        key += "" +keyChar15+keyChar31+keyChar19+keyChar20+keyChar34+keyChar21;
        key += "" +keyChar22+keyChar23+keyChar24+keyChar28+keyChar29+keyChar30;

        return key.getBytes();
    }

    public static String decryptAes(String secretRetrieved, byte[] key, byte[] iv) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            // The input must be Base64 without line wrapping, as produced by encryptAes. Padding
            // or key errors are rethrown as a plain Exception that wraps the cause.
            return new String(cipher.doFinal(Base64.decode(secretRetrieved, Base64.NO_WRAP)), "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            // InvalidAlgorithmParameterException from init, such as for an IV that is not 16
            // bytes, is not in this list and reaches the caller unwrapped.
            throw new Exception(e);
        } catch (NoSuchPaddingException e) {
            throw new Exception(e);
        } catch (InvalidKeyException e) {
            throw new Exception(e);
        } catch (IllegalBlockSizeException e) {
            throw new Exception(e);
        } catch (BadPaddingException e) {
            throw new Exception(e);
        } catch (UnsupportedEncodingException e) {
            throw new Exception(e);
        }
    }

    /**
     * Encrypts text with AES/CBC/PKCS7Padding into Base64 with no line wrapping, the form that
     * decryptAes reads back.
     */
    public static String encryptAes(String plainText, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // Encodes as UTF-8 and emits Base64 with no line breaks, matching what decryptAes decodes.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    Bitmap createBarcode(String contents, BarcodeFormat format, int desiredWidth, int desiredHeight) throws WriterException{

        // A null value produces no bitmap, and no exception is thrown.
        if (contents == null) {
            return null;
        }

        Map<EncodeHintType,Object> hints = null;

        String encoding = guessAppropriateEncoding(contents);
        if (encoding!= null) {
            // A character set hint is given only when guessAppropriateEncoding finds a character
            // above 0xFF; otherwise the writer uses its default.
            hints = new EnumMap<>(EncodeHintType. class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;

        try {
            // The writer may return a matrix of a different size than requested, so the width and
            // height below are read from the result.
            result = writer.encode(contents, format, desiredWidth, desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, with row y starting at y times width, which
                // matches the stride passed to setPixels.
                pixels[offset + x] = result.get(x, y)? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;

    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Use UTF-8 only when a character falls outside Latin-1
        for (int i = 0; i < contents.length(); i++) {
            // For example, "ABC" has no character above 0xFF, so null is returned and no hint is
            // added.
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // Show only the card layouts
        TextView barcode = ((Fingerprint)context).findViewById(R.id.textView4);
        TextView ebarcode = ((Fingerprint)context).findViewById(R.id.textView5);
        TextView mainPage = ((Fingerprint)context).findViewById(R.id.textView7);
        FrameLayout cardFull = ((Fingerprint)context).findViewById(R.id.cardFullLayout);

        barcode.setVisibility(View.VISIBLE);
        ebarcode.setVisibility(View.VISIBLE);
        mainPage.setVisibility(View.VISIBLE);
        cardFull.setVisibility(View.VISIBLE);

        barcode.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        ebarcode.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        mainPage.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        cardFull.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

        ((Fingerprint)context).setTitle("My card");

        // Runs for 60 seconds with one-second ticks, and finishing closes the activity. The tick
        // label uses integer division, so 59400 ms remaining shows 59.
        closeTimer = new CountDownTimer(60000, 1000){
            @Override
            public void onTick(long millisUntilFinished){
               mainPage.setText("My card will close in: " + millisUntilFinished / 1000);
            }
            @Override
            public void onFinish(){
                ActivityCompat.finishAfterTransition(((Fingerprint)context));
            }
        }.start();

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Stops any running close timer and clears the reference, so a second call does nothing.
     */
    public static void cancelCloseTimer(){
        if(closeTimer != null){
            closeTimer.cancel();
            closeTimer = null;
        }
    }

}
