/*
 * Lets a row be removed by swiping it left or right, which calls the adapter's removeNric for that
 * row's current position.
 */
package com.draneria.nrictools.swipe;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.draneria.nrictools.adapter.NricAdapter;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    NricAdapter adapter;

    public SwipeToDeleteCallback(NricAdapter adapter) {
        super(ItemTouchHelper.LEFT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means drags never reorder rows, so the list order stays aligned with the
        // persisted order.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.removeNric(viewHolder.getAdapterPosition());
    }
}
