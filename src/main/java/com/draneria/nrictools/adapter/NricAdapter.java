/*
 * Shows a list of saved NRIC entries in a RecyclerView, one row per SavedNric, with the entry's
 * text plus its date and time when a date is set. The adapter keeps the ArrayList the caller
 * passes in, so adds and removals here change that same list. Removing a row also rewrites the
 * JSON copy kept in SharedPreferences under "newSavedNRICs". The in-memory list and the stored
 * list are therefore expected to keep the same order.
 */
package com.draneria.nrictools.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.draneria.nrictools.R;
import com.draneria.nrictools.model.SavedNric;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class NricAdapter extends RecyclerView.Adapter<NricViewHolder> {

    /**
     * Passed to every view holder, so a tap on a row reports that row's position back to the
     * owner.
     */
    private OnItemClickListener listener;
    Context context;
    ArrayList<SavedNric> nrics;

    public NricAdapter(Context context, ArrayList<SavedNric> nrics, OnItemClickListener listener) {
        this.context = context;
        this.nrics = nrics;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return nrics.size();
    }

    @Override
    public NricViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.model, viewGroup, false);
        return new NricViewHolder(view, listener);
    }

    public void addNric(String nric, String remark, Date date){
        nrics.add(new SavedNric(nric, remark, date));

        notifyDataSetChanged();
    }

    public void removeNric(int position) {
        // Reads the persisted list, drops the entry at the same index as the on-screen row, and
        // writes the list back. commit() saves synchronously before the row leaves the view. The
        // index match only holds while both lists share the same order.
        Type type = new TypeToken<LinkedList<SavedNric>>() {}.getType();
        LinkedList<SavedNric> savedNRICs = new LinkedList<SavedNric>();
        SharedPreferences preferences = context.getSharedPreferences("newSavedNRICs", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("newSavedNRICs","");
        if (!TextUtils.isEmpty(json)) {
            savedNRICs = gson.fromJson(json, type);
        }
        savedNRICs.remove(position);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("newSavedNRICs", gson.toJson(savedNRICs, type));
        editor.commit();
        nrics.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(NricViewHolder nricViewHolder, int i) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd-MM-yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss z");
        nricViewHolder.nricText.setText(nrics.get(i).getNric());
        if (nrics.get(i).getDate() != null) {
            nricViewHolder.dateText.setText(sdf.format(nrics.get(i).getDate()));
            nricViewHolder.timeText.setText(sdf2.format(nrics.get(i).getDate()));
        } else {
            nricViewHolder.dateText.setText("");
            nricViewHolder.timeText.setText("");
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
