/*
 * Shows a card for the string passed in the intent extra "generateData": a card image and label
 * chosen by the string's first letter, and a Code 39 barcode of the same string. onCreate first
 * applies the colour saved under "theme" preferences to the action bar, system bars and recents
 * entry. It then sizes the card from the screen width and picks its image and label. Last, it
 * hands the string to encodeBarcode, which asks detectCharset whether a character-set hint is
 * needed and turns the resulting matrix into a black-and-white bitmap.
 */
package com.draneria.nrictools;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class fullCardView extends AppCompatActivity {
    /**
     * Scans every character and returns "UTF-8" as soon as one is above 0xff; otherwise returns
     * null, meaning no hint is needed.
     */
    private static String detectCharset(CharSequence str) {
        for (int i = 0; i < str.length(); i++) {
            // For example "S1234567D" has only characters below 0x100, so the loop ends and null
            // is returned.
            if (str.charAt(i) > 0xff) {
                return "UTF-8";
            }
        }
        // A null result makes encodeBarcode pass no hint map, leaving the character set to the
        // writer's own default.
        return null;
    }

    /**
     * Encodes contents into a matrix of the requested size and paints each module black or white.
     * Returns null for null contents or for an IllegalArgumentException from the writer; a
     * WriterException is thrown on to the caller.
     */
    Bitmap encodeBarcode(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        if (contents == null) {
            return null;
        }

        // The hint map stays null unless detectCharset reports a character set, so plain text is
        // encoded with no hints at all.
        Map<EncodeHintType, Object> hints = null;
        String encoding = detectCharset(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        BitMatrix byteMatrix;
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            byteMatrix = writer.encode(contents, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        // The matrix size is read back rather than taken from img_width and img_height, so the
        // bitmap matches whatever the writer produced.
        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: with width 100, module (3, 2) lands at index 2 * 100 +
            // 3 = 203.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = byteMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 keeps full alpha, so Color.BLACK and Color.WHITE are drawn fully opaque.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_card_view);

        //Theming
        SharedPreferences prefs = getSharedPreferences("theme", MODE_PRIVATE);
        // Decoded once here and used as the recents icon by whichever theme branch runs.
        Bitmap iconTaskBar = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        String themeColor = prefs.getString("color", null);
        if (themeColor != null) {
            if (themeColor.equals("grey")) {
                // Masking with 0xFFFFFF drops the alpha byte, and "#%06X" followed by parseColor
                // yields an opaque colour: a resource value 0x80123456 becomes "#123456", then
                // 0xFF123456.
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.greyColorAction)))));
                Window window = getWindow();
                // Status and navigation bar colours set below only take effect while the window
                // draws the system bar backgrounds, so the flag is added first.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.greyColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.greyColorStatus));
                // Sets the recents entry to the label "NRICTools", the launcher icon and this
                // branch's colour; each later branch repeats these steps with its own colour
                // resources and value.
                ActivityManager.TaskDescription TD = new ActivityManager.TaskDescription("NRICTools", iconTaskBar, Color.parseColor("#616161"));
                setTaskDescription(TD);
            } else if (themeColor.equals("green")) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.greenColorAction)))));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.greenColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.greenColorStatus));
                ActivityManager.TaskDescription TD = new ActivityManager.TaskDescription("NRICTools", iconTaskBar, Color.parseColor("#388E3C"));
                setTaskDescription(TD);
            } else if (themeColor.equals("indigo")) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.indigoColorAction)))));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.indigoColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.indigoColorStatus));
                ActivityManager.TaskDescription TD = new ActivityManager.TaskDescription("NRICTools", iconTaskBar, Color.parseColor("#303F9F"));
                setTaskDescription(TD);
            } else if (themeColor.equals("amber")) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.amberColorAction)))));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.amberColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.amberColorStatus));
                ActivityManager.TaskDescription TD = new ActivityManager.TaskDescription("NRICTools", iconTaskBar, Color.parseColor("#FFA000"));
                setTaskDescription(TD);
            } else if (themeColor.equals("red")) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.redColorAction)))));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.redColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.redColorStatus));
                ActivityManager.TaskDescription TD = new ActivityManager.TaskDescription("NRICTools", iconTaskBar, Color.parseColor("#D32F2F"));
                setTaskDescription(TD);
            } else if (themeColor.equals("brown")) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.brownColorAction)))));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.brownColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.brownColorStatus));
                ActivityManager.TaskDescription TD = new ActivityManager.TaskDescription("NRICTools", iconTaskBar, Color.parseColor("#5D4037"));
                setTaskDescription(TD);
            }
        }

        //Fetching values from the intent extras
        Bundle bundle = getIntent().getExtras();
        String generatedData = bundle.getString("generateData");

        ImageView shapeFullCard = findViewById(R.id.rectangleShape);
        TextView displayCardData = findViewById(R.id.cardDataText);
        TextView displayCardDescriptive = findViewById(R.id.cardTypeText);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Only the screen width drives the card height; the full size is used again for the
        // barcode.
        int width = size.x;

        ViewGroup.LayoutParams params = shapeFullCard.getLayoutParams();

        //Set Aspect Ratio
        params.height = (int)(width/(1.586));
        displayCardData.setText("Below is the card for " + generatedData);

        // Branches on the first character: "S" and "T" show the cardshape image with the citizen
        // label, "F" and "G" show cardshapeforeigner with the foreigner label.
        if (generatedData.substring(0, 1).equals("S")) {
            displayCardDescriptive.setText("Card type: Singapore citizen/Permanent resident");
            // The theme-aware getDrawable overload exists only from Lollipop, so older versions
            // use the one-argument form.
            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP){
                @SuppressWarnings("deprecation")
                Drawable drawable = getResources().getDrawable(R.drawable.cardshape);
                shapeFullCard.setImageDrawable(drawable);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.cardshape, getApplicationContext().getTheme());
                shapeFullCard.setImageDrawable(drawable);
            }
        } else if (generatedData.substring(0, 1).equals("T")) {
            displayCardDescriptive.setText("Card type: Singapore citizen/Permanent resident");
            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP){
                @SuppressWarnings("deprecation")
                Drawable drawable = getResources().getDrawable(R.drawable.cardshape);
                shapeFullCard.setImageDrawable(drawable);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.cardshape, getApplicationContext().getTheme());
                shapeFullCard.setImageDrawable(drawable);
            }
        }else if (generatedData.substring(0, 1).equals("F")) {
            displayCardDescriptive.setText("Card type: Foreigner (Employment/Student pass)");
            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP){
                @SuppressWarnings("deprecation")
                Drawable drawable = getResources().getDrawable(R.drawable.cardshapeforeigner);
                shapeFullCard.setImageDrawable(drawable);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.cardshapeforeigner, getApplicationContext().getTheme());
                shapeFullCard.setImageDrawable(drawable);
            }
        }else if (generatedData.substring(0, 1).equals("G")) {
            displayCardDescriptive.setText("Card type: Foreigner (Employment/Student pass)");
            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP){
                @SuppressWarnings("deprecation")
                Drawable drawable = getResources().getDrawable(R.drawable.cardshapeforeigner);
                shapeFullCard.setImageDrawable(drawable);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.cardshapeforeigner, getApplicationContext().getTheme());
                shapeFullCard.setImageDrawable(drawable);
            }
        } else {
            // Any other leading letter clears the label and leaves the image as the layout set it.
            displayCardDescriptive.setText("");
        }

        ImageView barcodeImage = findViewById(R.id.barcodeImage);
        try {
            // Barcode is 80% of the screen width by 6% of its height: on a 1080 x 1920 screen that
            // asks for 864 x 115 pixels.
            barcodeImage.setImageBitmap(encodeBarcode(generatedData, BarcodeFormat.CODE_39, (int) (size.x * 0.8), (int) (size.y * 0.06)));
        } catch (WriterException we) {
            // On a WriterException the trace is printed and the image is not set, so the activity
            // still opens without a barcode.
            we.printStackTrace();
        }
    }
}
