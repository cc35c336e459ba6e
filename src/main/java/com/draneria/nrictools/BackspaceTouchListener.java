package com.draneria.nrictools;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holding backspace deletes repeatedly: first after 500 ms, then every 100 ms until release.
 */
class BackspaceTouchListener implements View.OnTouchListener {

    /* The activity whose views are changed by the repeated task. */
    final MainActivity activity;
    /* A handler for the purpose of repeatedly calling a method after a specified period of time. */
    Handler handler;
    /* A task that will repeatedly executed as long as the view is touched (clicked). */
    Runnable repeatTask;

    /** Constructor. */
    BackspaceTouchListener(MainActivity theActivity) {
        activity = theActivity;
        repeatTask = new BackspaceRunnable(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If already repeating, return
                if (handler != null)
                    return true;
                // Start a new Handler
                handler = new Handler();
                // Run the asynchronous Runnable after 500ms
                handler.postDelayed(repeatTask, 500);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handler == null)
                    return true;
                // Remove the Runnable
                handler.removeCallbacks(repeatTask);
                // Resetting to null lets the next press restart; a cancelled gesture stops too.
                handler = null;
                break;
        }
        // False leaves the event to the view, so a single tap still performs its normal click.
        return false;
    }
}
