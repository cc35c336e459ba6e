/*
 * Validity is judged by regenerating the check letter with PopUpWindow.generateNric.
 * validNricEntered gates every action that needs a valid number and is where the invalid toast
 * comes from. A valid number is then appended to the JSON history in shared preferences, passed as
 * the generateData extra to the barcode or card screen, or encrypted through FingerprintAuth as
 * the user's own card. The options menu saves theme names and opens the other screens.
 */
package com.draneria.nrictools;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.draneria.nrictools.model.SavedNric;
import com.draneria.nrictools.oss.OssLicences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedList;

/**
 * Main screen: generates and checks NRIC/FIN numbers and leads to the other screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Holding a button repeats it; a plain tap still reaches its onClick method.
        findViewById(R.id.generateButton).setOnTouchListener(new RepeatTouchListener(this));
        // MainActivityTest expects a held backspace to delete at 500 ms and then every 100 ms.
        findViewById(R.id.backspaceButton).setOnTouchListener(new BackspaceTouchListener(this));
    }

    /**
     * Shows a new random NRIC for the prefix letter chosen in the spinner.
     */
    public void generateNric() {
        Spinner prefixSpinner = findViewById(R.id.prefixSpinner);
        EditText nricText = findViewById(R.id.nricText);
        // The spinner gives only a prefix letter; generateNric fills in the remaining digits and
        // the check letter.
        nricText.setText(new PopUpWindow().generateNric(prefixSpinner.getSelectedItem().toString()));
    }

    /**
     * True for 9 characters whose last letter is the check letter of the first 8.
     */
    public boolean isValidNric(String nric) {
        // Example: S1234567D gives generateNric("S1234567") = S1234567D, which is equal, so it is
        // valid; S1234567E is not. generateNric returns null for an unknown prefix or a non-digit,
        // and equals(null) is false. The length check comes first so substring cannot throw.
        return nric != null && nric.length() == 9 && nric.equals(new PopUpWindow().generateNric(nric.substring(0, 8)));
    }

    /**
     * The NRIC in nricText, or null after saying that it is invalid.
     */
    String validNricEntered() {
        String nric = ((EditText) findViewById(R.id.nricText)).getText().toString();
        if (isValidNric(nric)) return nric;
        Toast.makeText(this, "Invalid NRIC", Toast.LENGTH_SHORT).show();
        return null;
    }

    public void buttonGenerate(View view) {
        generateNric();
    }

    public void buttonBackspace(View view) {
        EditText nricText = findViewById(R.id.nricText);
        String text = nricText.getText().toString();
        if (text.length() > 0) nricText.setText(text.substring(0, text.length() - 1));
    }

    public void buttonCheck(View view) {
        String nric = validNricEntered();
        if (nric == null) return;
        // Appended to the history store that History and NricAdapter read
        SharedPreferences prefs = getSharedPreferences("newSavedNRICs", MODE_PRIVATE);
        // The TypeToken keeps SavedNric as the element type despite erasure, so Gson builds
        // SavedNric objects rather than maps.
        Type listType = new TypeToken<LinkedList<SavedNric>>() {
        }.getType();
        String json = prefs.getString("newSavedNRICs", "");
        // An empty or missing value means there is no history yet, so a new list starts.
        LinkedList<SavedNric> savedNrics = TextUtils.isEmpty(json) ? new LinkedList<SavedNric>() : new Gson().<LinkedList<SavedNric>>fromJson(json, listType);
        // Entries are appended without any duplicate check, and the remark starts empty.
        savedNrics.add(new SavedNric(nric, "", new Date()));
        // commit writes synchronously, so a read made right after sees the new entry.
        prefs.edit().putString("newSavedNRICs", new Gson().toJson(savedNrics, listType)).commit();
        Toast.makeText(this, "Valid NRIC", Toast.LENGTH_SHORT).show();
    }

    public void buttonBarcode(View view) {
        showNric(GenerateBarCode.class);
    }

    public void buttonCard(View view) {
        showNric(fullCardView.class);
    }

    void showNric(Class<?> screen) {
        String nric = validNricEntered();
        if (nric == null) return;
        startActivity(new Intent(this, screen).putExtra("generateData", nric));
    }

    public void buttonPicture(View view) {
        // This name must equal the transitionName of the tapped view; MainActivityTest checks that
        // pictureFrame carries "hello".
        startActivity(new Intent(this, GeneratePopUp.class), ActivityOptions.makeSceneTransitionAnimation(this, view, "hello").toBundle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dropdownmain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Theme items are caught by their group before the switch, and the item's title, such as
        // amber, is what gets stored.
        if (item.getGroupId() == R.id.themes) {
            getSharedPreferences("theme", MODE_PRIVATE).edit().putString("color", item.getTitle().toString()).commit();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.history:
                startActivity(new Intent(this, History.class));
                return true;
            case R.id.bulk:
                startActivity(new Intent(this, PopUpWindow.class));
                return true;
            case R.id.savecard:
                saveCard();
                return true;
            case R.id.mycard:
                startActivity(new Intent(this, Fingerprint.class));
                return true;
            case R.id.licences:
                startActivity(new Intent(this, OssLicences.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the NRIC in nricText as the user's own card, encrypted as FingerprintAuth reads it.
     */
    void saveCard() {
        String nric = validNricEntered();
        if (nric == null) return;
        FingerprintAuth auth = new FingerprintAuth(this);
        try {
            // Key and IV come from a FingerprintAuth bound to this activity; only the ciphertext
            // is stored.
            String encrypted = FingerprintAuth.encryptAes(nric, auth.keyBytes(), auth.ivBytes());
            getSharedPreferences("secret", MODE_PRIVATE).edit().putString("encrypted", encrypted).commit();
            Toast.makeText(this, "Saved as my card", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // On failure nothing is saved and no toast appears.
            e.printStackTrace();
        }
    }
}
