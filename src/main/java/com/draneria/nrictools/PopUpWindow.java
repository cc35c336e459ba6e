/*
 * Generates a batch of check-lettered identifiers from a chosen prefix and writes them, one per
 * line, to a timestamped text file on external storage. A generate tap first needs write-storage
 * permission; if it is missing, the permission is requested with code 112 and the result handler
 * only shows a toast, so the user must tap again. Otherwise BulkGenerateTask captures the spinner
 * letter, the typed digits and the picked count, fills generatedNrics in the background through
 * generateNric, then writes the file and closes the activity.
 */
package com.draneria.nrictools;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public class PopUpWindow extends Activity {
    /**
     * Results of the current batch: cleared on the UI thread in onPreExecute, appended from the
     * background thread in doInBackground, then read back on the UI thread in onPostExecute.
     */
    ArrayList<String> generatedNrics = new ArrayList<>();
    // The export in progress; a tap while it runs is ignored, as both would fill generatedNrics.
    BulkGenerateTask bulkGenerate;

    public void ButtonExit(View target) {
        ActivityCompat.finishAfterTransition(this);
    }

    public void ButtonGenerate(View target) {
        if (bulkGenerate != null && bulkGenerate.getStatus() != AsyncTask.Status.FINISHED) return;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            return;
        }
        bulkGenerate = new BulkGenerateTask();
        bulkGenerate.execute();
    }

    /**
     * Returns null for an empty prefix, for a first letter other than S, T, F or G, or for a
     * non-digit among characters 1 to 7. A prefix shorter than 8 characters is padded with random
     * digits, so "S12" gains five random digits before the check letter is appended.
     */
    public String generateNric(String prefix) {
        if(prefix.length() == 0) return null;
        boolean invalidLength;
        boolean invalidDigits;

        boolean valid;
        boolean prefixIsSOrT;

        if(prefix.charAt(0) == 'S' || prefix.charAt(0) == 'T') {
            valid = true;
            prefixIsSOrT = true;
        } else {
            prefixIsSOrT = false;
            valid = prefix.charAt(0) == 'F' || prefix.charAt(0) == 'G';
        }

        if(!valid) return null;

        invalidLength = prefix.length() < 8;
        if(invalidLength) for (int i = prefix.length(); i < 8; i++) {
            prefix = prefix + randomInt(0, 10);
        }

        String nric = prefix;
        String nricNumbers = nric.substring(1);
        char n1 = nricNumbers.charAt(0);
        char n2 = nricNumbers.charAt(1);
        char n3 = nricNumbers.charAt(2);
        char n4 = nricNumbers.charAt(3);
        char n5 = nricNumbers.charAt(4);
        char n6 = nricNumbers.charAt(5);
        char n7 = nricNumbers.charAt(6);

        invalidDigits = !Character.isDigit(n1) || !Character.isDigit(n2) || !Character.isDigit(n3)
                || !Character.isDigit(n4) || !Character.isDigit(n5) || !Character.isDigit(n6)
                || !Character.isDigit(n7);

        if(invalidDigits) return null;
        else if(prefixIsSOrT){
            // The seven digits are weighted 2,7,6,5,4,3,2. For "S1234567" this gives
            // 2+14+18+20+20+18+14 = 106; 106 mod 11 is 7 and 11-7 is 4, which gives 'D', so the
            // result is "S1234567D". T adds 4 first: 110 mod 11 is 0, which gives 11 and 'J'.
            int total = 2 * Character.getNumericValue(n1) +
                    7 * Character.getNumericValue(n2) +
                    6 * Character.getNumericValue(n3) +
                    5 * Character.getNumericValue(n4) +
                    4 * Character.getNumericValue(n5) +
                    3 * Character.getNumericValue(n6) +
                    2 * Character.getNumericValue(n7);
            total = (nric.charAt(0) == 'T') ? total + 4 : total;
            return nric + (char)checkLetterST(total);
        } else {
            // Same weights, with G adding 4 as T does. "F1234567" sums to 106, which gives 4 and
            // 'N'. "G1234567" sums to 110, which gives 11; this table has no case for 11, so it
            // returns 'X'.
            int total = 2 * Character.getNumericValue(n1) +
                    7 * Character.getNumericValue(n2) +
                    6 * Character.getNumericValue(n3) +
                    5 * Character.getNumericValue(n4) +
                    4 * Character.getNumericValue(n5) +
                    3 * Character.getNumericValue(n6) +
                    2 * Character.getNumericValue(n7);
            total = (nric.charAt(0) == 'G') ? total + 4 : total;
            return nric + (char)checkLetterFG(total);
        }
    }

    // Check letter for S/T prefixes, chosen by 11 minus the weighted sum modulo 11
    private int checkLetterST(int total) {
        switch (11 - positiveMod(total, 11)) {
            case 1:
                return 'A';
            case 2:
                return 'B';
            case 3:
                return 'C';
            case 4:
                return 'D';
            case 5:
                return 'E';
            case 6:
                return 'F';
            case 7:
                return 'G';
            case 8:
                return 'H';
            case 9:
                return 'I';
            case 10:
                return 'Z';
            case 11:
                return 'J';
            default:
                return 'X';
        }
    }

    // Check letter for F/G prefixes, chosen by 11 minus the weighted sum modulo 11
    private int checkLetterFG(int total) {
        switch (11 - positiveMod(total, 11)) {
            case 1:
                return 'K';
            case 2:
                return 'L';
            case 3:
                return 'M';
            case 4:
                return 'N';
            case 5:
                return 'P';
            case 6:
                return 'Q';
            case 7:
                return 'R';
            case 8:
                return 'T';
            case 9:
                return 'U';
            case 10:
                return 'W';
            default:
                return 'X';
        }
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up by the
     * divisor: -3 % 11 is -3 and is returned as 8.
     */
    public int positiveMod(int dividend, int divisor) {
        int result = dividend % divisor;
        if (result < 0) {
            result += divisor;
        }
        return result;
    }

    /**
     * The result lies in [min, min + max), not [min, max). With (0, 10), as used here, it is 0 to
     * 9. A fresh Random is built on each call.
     */
    public int randomInt(int min, int max) {
        return new Random().nextInt(max) + min;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The export is not resumed here; the toast asks for another tap. An empty grantResults,
        // as when the request is interrupted, counts as denied.
        if(requestCode == 112) {
            String msg = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? "Permission granted, please try again" : "Permission denied, unable to export";
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popupwindow);

        NumberPicker np = findViewById(R.id.numberPicker);
        // Bounds the batch size that BulkGenerateTask reads to between 2 and 9999 lines.
        np.setMaxValue(9999);
        np.setMinValue(2);

        ActivityManager.TaskDescription taskDesc;

        SharedPreferences preferences = getSharedPreferences("theme", MODE_PRIVATE);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // A saved colour name picks the tint of the task entry. An unrecognised name returns
        // before setTaskDescription is called. With no saved theme, indigo is used, but only on
        // Lollipop and later.
        String theme = preferences.getString("color", null);
        if (theme != null) {
            if (theme.equals("grey")) {
                taskDesc = new ActivityManager.TaskDescription("NRICTools", icon, Color.parseColor("#616161"));
            } else if (theme.equals("green")) {
                taskDesc = new ActivityManager.TaskDescription("NRICTools", icon, Color.parseColor("#388E3C"));
            } else if (theme.equals("indigo")) {
                taskDesc = new ActivityManager.TaskDescription("NRICTools", icon, Color.parseColor("#303F9F"));
            } else if (theme.equals("amber")) {
                taskDesc = new ActivityManager.TaskDescription("NRICTools", icon, Color.parseColor("#FFA000"));
            } else if (theme.equals("red")) {
                taskDesc = new ActivityManager.TaskDescription("NRICTools", icon, Color.parseColor("#D32F2F"));
            } else if (theme.equals("brown")) {
                taskDesc = new ActivityManager.TaskDescription("NRICTools", icon, Color.parseColor("#5D4037"));
            } else return;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
            taskDesc = new ActivityManager.TaskDescription("NRICTools", icon, Color.parseColor("#303F9F"));
        }
        setTaskDescription(taskDesc);
    }

    private class BulkGenerateTask extends AsyncTask<Void,Void,Void> {
        /**
         * These initialisers run when ButtonGenerate constructs the task on the UI thread, so the
         * view values are captured before the background work starts.
         */
        Spinner prefixSpinner = findViewById(R.id.spinner);
        EditText editText = findViewById(R.id.editText2);
        NumberPicker np = findViewById(R.id.numberPicker);

        Integer count = np.getValue();
        /**
         * The spinner supplies the leading letter and the text field the characters after it, e.g.
         * "S" plus "123" gives "S123".
         */
        String prefix = prefixSpinner.getSelectedItem().toString() + editText.getText().toString();

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the file holds only this batch.
            generatedNrics.clear();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params){
            // Each call pads on its own, so a short prefix gets different random digits on each
            // line. A rejected prefix adds count nulls, and println writes each of them as "null".
            for(int i = 0; i < count; i++) generatedNrics.add(generateNric(prefix));
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values){
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result){
            // Runs on the UI thread after generation. The result of mkdirs is not checked. If the
            // file can't be opened, FileOutputStream throws FileNotFoundException and the "No
            // permission" toast is shown.
            File nricDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/NRICTools/");
            nricDir.mkdirs();
            // The stamp is day, month, four-digit year, hour, minute and second with no
            // separators, so exports made in different seconds get different names.
            String fileName = "Bulk_" + new SimpleDateFormat("ddMMyyyyHHmmss").format(new java.util.Date());
            File file = new File(nricDir, fileName + ".txt");
            try {
                FileOutputStream fos = new FileOutputStream(file);

                PrintWriter pw = new PrintWriter(fos);

                for(int i = 0; i < generatedNrics.size(); i++) pw.println(generatedNrics.get(i));

                pw.flush();
                pw.close();
                fos.close();
                Toast toast = Toast.makeText(getApplicationContext(), "Exported to " + file.getPath(), Toast.LENGTH_LONG);
                toast.show();
            } catch (FileNotFoundException e) {
                Toast toast = Toast.makeText(getApplicationContext(), "No permission", Toast.LENGTH_SHORT);
                toast.show();
                e.printStackTrace();
            } catch (IOException e) {
                Toast toast = Toast.makeText(getApplicationContext(), "Storage full", Toast.LENGTH_SHORT);
                toast.show();
                e.printStackTrace();
            }
            // Closes the window whether the write succeeded or failed.
            ActivityCompat.finishAfterTransition(PopUpWindow.this);
            super.onPostExecute(result);
        }
    }

}
