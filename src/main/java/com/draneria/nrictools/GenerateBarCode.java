/*
 * Turns the string passed in the launching intent into a CODE_39 barcode bitmap and shows it full
 * screen, with the same text centred beneath it. onCreate reads the extra, sizes the barcode from
 * the screen width, and hands it to encodeBarcode. encodeBarcode asks the zxing MultiFormatWriter
 * for a bit matrix and paints it pixel by pixel into a bitmap. The image then gets a rotation
 * animation. The saved theme name recolours the navigation bar and the recent-apps task entry.
 */
package com.draneria.nrictools;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Utilising the zxing library to generate a barcode image of CODE_39 scheme using NRIC in input
 */

public class GenerateBarCode extends AppCompatActivity {

    // UTF-8 is needed only for characters outside ISO-8859-1; null keeps the default charset
    private static String chooseCharset(CharSequence text) {
        // Checks each character. A single one above 0xFF is enough to need UTF-8. A string such as
        // "S1234567D" has none, so it returns null and no charset hint is sent.
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Returns null either when there is no text or when the writer rejects the text for this
     * format. Otherwise it returns a w-by-h bitmap with black for set modules and white for the
     * rest. WriterException is left for the caller.
     */
    Bitmap encodeBarcode(String val, BarcodeFormat requestedFormat, int width, int height) throws WriterException {

        // A null value has nothing to encode, so it yields no bitmap rather than calling the
        // writer.
        if (val == null)
            return null;

        Map<EncodeHintType, Object> hints = null;
        String enc = chooseCharset(val);
        // The hint map stays null unless a charset is needed, so the writer gets no hints for
        // plain text.
        if (enc != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, enc);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(val, requestedFormat, width, height, hints);
        } catch (IllegalArgumentException iae) {
            // Text the format cannot represent ends here with null, and the caller then shows no
            // image.
            return null;
        }

        int w = result.getWidth();
        int h = result.getHeight();
        // One int per pixel in row-major order, which is the layout setPixels expects with stride
        // w.
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            // Start of row y in the flat array. With w = 4, pixel (x=1, y=2) lands at 2*4+1 = 9.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 holds the opaque BLACK and WHITE values exactly.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;

    }

    /**
     * Closes the screen, running any reverse shared-element transition first where the platform
     * supports it, and a plain finish otherwise.
     */
    public void buttonBack(View view) {
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_generate_bar_code);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Get NRIC from the intent extras
        String nric;
        // Assumes the intent carries extras. The same string is both encoded and displayed.
        nric = getIntent().getExtras().getString("generateData");

        //Get device's screen width
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The raw screen width in pixels is then cut to 73 % by a compound assignment that
        // truncates. For example, 1080 becomes 788.4, which is stored as 788.
        int width = size.x;

        //Adjust barcode's width
        width *= 0.73;

        //Set specs of barcode object
        ImageView mImg = findViewById(R.id.barcodeView);
        try {
            // Height is fixed at 300 px whatever the screen size. A null result from encodeBarcode
            // clears the image view.
            mImg.setImageBitmap(encodeBarcode(nric, BarcodeFormat.CODE_39, width, 300));
        } catch (WriterException e) {
            // On an encoding failure the trace is printed and the view keeps whatever the layout
            // set.
            e.printStackTrace();
        }

        //Display NRIC number as text under barcode
        TextView textViewNRIC = findViewById(R.id.textViewNRIC);
        textViewNRIC.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewNRIC.setText(nric);

        //Apply animation
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotation);
        mImg.startAnimation(animation);

        //Change theme colour of activity
        SharedPreferences prefs = getSharedPreferences("theme", MODE_PRIVATE);
        Bitmap mainappicon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String colour = prefs.getString("color", null);
        // With no saved theme, or a name matching no branch, the default window colours stay.
        if (colour != null) {
            if (colour.equals("grey")) {
                Window window = getWindow();
                // System bar colours only take effect when the window draws its own bar
                // backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.greyColorStatus));
                // Gives the recent-apps entry the app icon and a fixed colour matching the chosen
                // theme.
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#616161"));
                setTaskDescription(taskDescription);
            } else if (colour.equals("green")) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.greenColorStatus));
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#388E3C"));
                setTaskDescription(taskDescription);
            } else if (colour.equals("indigo")) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.indigoColorStatus));
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#303F9F"));
                setTaskDescription(taskDescription);
            } else if (colour.equals("amber")) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.amberColorStatus));
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#FFA000"));
                setTaskDescription(taskDescription);
            } else if (colour.equals("red")) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.redColorStatus));
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#D32F2F"));
                setTaskDescription(taskDescription);
            } else if (colour.equals("brown")) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.brownColorStatus));
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#5D4037"));
                setTaskDescription(taskDescription);
            }
        }
    }
}
