/*
 * Holds the three text views of one list row and forwards a tap on the whole row to the adapter's
 * click listener, along with the row's position.
 */
package com.draneria.nrictools.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draneria.nrictools.R;

public class NricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView nricText, dateText, timeText;
    NricAdapter.OnItemClickListener listener;

    public NricViewHolder(View itemView, NricAdapter.OnItemClickListener listener) {
        super(itemView);
        nricText = itemView.findViewById(R.id.nricText);
        dateText = itemView.findViewById(R.id.nricDate);
        timeText = itemView.findViewById(R.id.nricTime);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition reflects pending adapter changes and is NO_POSITION (-1) while the
        // row is being removed.
        listener.onItemClick(getAdapterPosition());
    }

}
