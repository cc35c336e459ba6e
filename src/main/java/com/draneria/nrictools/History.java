/*
 * Shows the saved NRIC history in a RecyclerView, exports it to a user-chosen text file, and can
 * clear it. onCreate loads the Gson-encoded list from the "newSavedNRICs" preferences. It also
 * merges any plain JSON array left under "savedNRICs" into that list, saves the merged list back,
 * and feeds each entry to the adapter. The floating button calls exportHistory, whose document
 * picker result comes back to onActivityResult, which writes one line per entry. Item clicks open
 * an entry's remark as a URI. The menu wipes the store. The prefs field is pointed at the
 * "newSavedNRICs" store by the end of onCreate, and onActivityResult reads from it.
 */
package com.draneria.nrictools;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draneria.nrictools.adapter.NricAdapter;
import com.draneria.nrictools.model.NricListFactory;
import com.draneria.nrictools.model.SavedNric;
import com.draneria.nrictools.swipe.SwipeToDeleteCallback;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Viewing and exporting past inputted NRIC numbers
 */

public class History extends AppCompatActivity implements NricAdapter.OnItemClickListener {

    /**
     * Backing list shared with the adapter, which receives each stored entry through addNric.
     */
    ArrayList<SavedNric> nricList = new ArrayList<>();
    NricAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Reassigned several times in onCreate and in onItemClick. The history export reads whatever
     * file it points to last.
     */
    private SharedPreferences prefs;

    /**
     * Only launches the system's create-document picker. The writing happens in onActivityResult
     * once a location is chosen.
     */
    public void exportHistory() {
        //Create file name (format: History_ddMMyyyyHHmmss.txt)
        Date date = new Date();
        // Day, month, four-digit year, hours, minutes and seconds run together, so exports made in
        // different seconds get distinct suggested names.
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
        String strDate = dateFormat.format(date);
        String filename = "History_" + strDate + ".txt";
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        // The request code must match the one tested in onActivityResult.
        startActivityForResult(intent, 1337);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Report usage of the History shortcut, available from API 25
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Shortcut usage reporting exists only from API 25, so older devices skip it.
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            shortcutManager.reportShortcutUsed("History");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);


        recyclerView = findViewById(R.id.mRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        nricList = NricListFactory.createList();

        // This activity is both the context and the click listener, which routes taps to
        // onItemClick.
        adapter = new NricAdapter(this, nricList, this);
        recyclerView.setAdapter(adapter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportHistory();
            }
        });

        // Swipe deletion goes through the adapter.
        SwipeToDeleteCallback swipeHandler = new SwipeToDeleteCallback(adapter);
        new ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView);


        //Custom back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Restore data from Shared Preferences
        prefs = getSharedPreferences("newSavedNRICs", MODE_PRIVATE);
        String json;
        LinkedList<SavedNric> savedNrics;
        json = prefs.getString("newSavedNRICs", "");
        Gson gson = new Gson();
        // The TypeToken keeps the generic type, so Gson builds SavedNric elements instead of
        // generic maps.
        Type listType = new TypeToken<LinkedList<SavedNric>>() {
        }.getType();

        if (json == "") {
            savedNrics = new LinkedList<SavedNric>();
        } else {
            savedNrics = gson.fromJson(json, listType);
        }

        //Restore data from older version. Shared Prefs first variable - "savedNRICs", then "newSavedNRICs".
        //Porting: move data from the old storage format to the new format
        prefs = getSharedPreferences("savedNRICs", MODE_PRIVATE);
        // The legacy store held a JSON array of bare NRIC strings with no remark or date.
        String restoredText = prefs.getString("savedNRICs", "");

        if (!TextUtils.isEmpty(restoredText)) {
            try {
                JSONArray jsonArray = new JSONArray(restoredText);
                // An empty legacy array leaves the old store untouched and shows no message.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String indvNRIC = jsonArray.getString(i);
                        // Legacy entries are appended after any entries already in the new format.
                        savedNrics.add(new SavedNric(indvNRIC));
                    }
                    // The old store is cleared first, so the port happens once. commit writes
                    // synchronously.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();
                    editor.commit();
                    prefs = getSharedPreferences("newSavedNRICs", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = prefs.edit();
                    // The merged list is written back in the new format, so later reads in
                    // onItemClick and the export see it.
                    String json2 = new Gson().toJson(savedNrics, listType);
                    editor1.putString("newSavedNRICs", json2);
                    editor1.commit();
                    Toast.makeText(getApplicationContext(), "Successfully ported old History data", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Malformed legacy data is only logged. Both stores are left as they were.
                e.printStackTrace();
            }
        }

        // Check if NRIC data is not empty
        prefs = getSharedPreferences("newSavedNRICs", MODE_PRIVATE);
        // Read again so that entries just ported count, even if the new store was empty when first
        // read.
        restoredText = prefs.getString("newSavedNRICs", "");

        if (!TextUtils.isEmpty(restoredText)) {
            // Add the stored entries to the list
            if (savedNrics.size() > 0) {
                for (int i = 0; i < savedNrics.size(); i++) {
                    SavedNric model = savedNrics.get(i);
                    // Entries go to the adapter in stored order, and onItemClick relies on that
                    // order to index the stored list.
                    adapter.addNric(model.getNric(), model.getRemark(), model.getDate());
                }
            }
        }

        //For colouring floating action button and top action bar
        SharedPreferences prefs = getSharedPreferences("theme", MODE_PRIVATE);
        Bitmap mainappicon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // Same theme key as the barcode screen. Here the FAB, action bar and status bar are also
        // recoloured.
        String colour = prefs.getString("color", null);
        if (colour != null) {
            if (colour.equals("grey")) {
                fab.setBackgroundTintList(getResources().getColorStateList(R.color.greyFAB));
                ActionBar actionBar = getSupportActionBar();
                // Masking drops the alpha byte and %06X gives six hex digits, so 0x80123456
                // becomes "#123456". parseColor then reads it as fully opaque.
                String valueOfColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.greyColorAction));
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(valueOfColor)));
                Window window = getWindow();
                // Required for the status and navigation bar colours set next to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.greyColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.greyColorStatus));
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#616161"));
                setTaskDescription(taskDescription);
            } else if (colour.equals("green")) {
                fab.setBackgroundTintList(getResources().getColorStateList(R.color.greenFAB));
                ActionBar actionBar = getSupportActionBar();
                String valueOfColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.greenColorAction));
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(valueOfColor)));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.greenColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.greenColorStatus));
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#388E3C"));
                setTaskDescription(taskDescription);
            } else if (colour.equals("indigo")) {
                fab.setBackgroundTintList(getResources().getColorStateList(R.color.indigoFAB));
                ActionBar actionBar = getSupportActionBar();
                String valueOfColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.indigoColorAction));
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(valueOfColor)));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.indigoColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.indigoColorStatus));
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#303F9F"));
                setTaskDescription(taskDescription);
            } else if (colour.equals("amber")) {
                fab.setBackgroundTintList(getResources().getColorStateList(R.color.amberFAB));
                ActionBar actionBar = getSupportActionBar();
                String valueOfColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.amberColorAction));
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(valueOfColor)));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.amberColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.amberColorStatus));
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#FFA000"));
                setTaskDescription(taskDescription);
            } else if (colour.equals("red")) {
                fab.setBackgroundTintList(getResources().getColorStateList(R.color.redFAB));
                ActionBar actionBar = getSupportActionBar();
                String valueOfColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.redColorAction));
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(valueOfColor)));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.redColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.redColorStatus));
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#D32F2F"));
                setTaskDescription(taskDescription);
            } else if (colour.equals("brown")) {
                fab.setBackgroundTintList(getResources().getColorStateList(R.color.brownFAB));
                ActionBar actionBar = getSupportActionBar();
                String valueOfColor = String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.brownColorAction));
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(valueOfColor)));
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.brownColorStatus));
                window.setNavigationBarColor(getResources().getColor(R.color.brownColorStatus));
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription("NRICTools", mainappicon, Color.parseColor("#5D4037"));
                setTaskDescription(taskDescription);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Re-reads the stored list instead of using nricList, so position must index the stored
        // order.
        prefs = getSharedPreferences("newSavedNRICs", MODE_PRIVATE);

        String json = prefs.getString("newSavedNRICs", "");
        Gson gson = new Gson();
        Type listType = new TypeToken<LinkedList<SavedNric>>() {
        }.getType();
        LinkedList<SavedNric> savedNrics = gson.fromJson(json, listType);

        // An empty remark means nothing is opened.
        if (!savedNrics.get(position).getRemark().equals("")) {
            Toast.makeText(getApplicationContext(), savedNrics.get(position).getRemark(), Toast.LENGTH_SHORT);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            // The remark is treated as a URI and handed to whichever app handles ACTION_VIEW.
            browserIntent.setData(Uri.parse(savedNrics.get(position).getRemark()));
            startActivity(browserIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // A cancelled picker returns a non-OK code and writes nothing.
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Only handle successful results
        if (resultCode != RESULT_OK)
            return;
        // Result of the export file picker
        if (requestCode == 1337) {
            try {
                // Open the chosen file for writing
                Uri currentUri = resultIntent.getData();
                // Writes to the document the user chose through the content resolver.
                OutputStream outputStream = getContentResolver().openOutputStream(currentUri);
                PrintWriter pw = new PrintWriter(outputStream);
                // Uses the prefs field, which by now points at the "newSavedNRICs" store.
                String json = prefs.getString("newSavedNRICs", "");
                Gson gson = new Gson();
                Type listType = new TypeToken<LinkedList<SavedNric>>() {
                }.getType();
                LinkedList<SavedNric> savedNrics = gson.fromJson(json, listType);
                // Gson returns null for an empty string, so this check must come before the size
                // call.
                if (!TextUtils.isEmpty(json)) {
                    if (savedNrics.size() > 0) {
                        for (int i = 0; i < savedNrics.size(); i++) {
                            SavedNric model = savedNrics.get(i);
                            // Abbreviated weekday, then date and 24-hour time. An entry with no
                            // date gets an empty field after the comma.
                            SimpleDateFormat df = new SimpleDateFormat("E dd/MM/yyyy HH:mm:ss");
                            if (model.getRemark() != null && model.getRemark() != "")
                                pw.println(model.getNric() + ", " + (model.getDate() == null ? "" : df.format(model.getDate())));
                            else pw.println(model.getNric() + ", " + (model.getDate() == null ? "" : df.format(model.getDate())));
                        }
                    }
                }
                // The PrintWriter is flushed and closed before the underlying stream so buffered
                // lines reach the file.
                pw.flush();
                pw.close();
                outputStream.close();
                // Confirmation is anchored to the list view. The action has no listener.
                Snackbar mySnackbar = Snackbar.make(recyclerView,
                        "File successfully exported", Snackbar.LENGTH_LONG);
                mySnackbar.setAction("Action", null);
                mySnackbar.show();
            } catch (FileNotFoundException e) {
                // Each failure gets its own toast and a printed trace, and no success message is
                // shown.
                Toast.makeText(getApplicationContext(), "File export failed due to FileNotFound exception", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "File export failed due to I/O exception", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    // Inflate the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Adds the menu holding the clear-all item.
        inflater.inflate(R.menu.dropdownhist, menu);
        return true;
    }

    // This method is called once the menu is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // We have only one menu option
        switch (item.getItemId()) {
            case R.id.clearall:
                // Clear all NRIC history available
                SharedPreferences.Editor editor1 = getSharedPreferences("newSavedNRICs", MODE_PRIVATE).edit();
                // Wipes every key in the store, not only the list. Leaving the screen means the
                // list on screen never shows stale entries.
                editor1.clear();
                editor1.commit();
                ActivityCompat.finishAfterTransition(this);
                return true;
            default:
                // Other items, such as the home-as-up arrow enabled in onCreate, go to the default
                // handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
