package com.draneria.nrictools;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press and hold repeats generateNric: the first call comes 500 ms after the press, then one every
 * 50 ms until release.
 */
class RepeatTouchListener implements View.OnTouchListener {

    /* The activity whose methods are called by the repeated task. */
    final MainActivity activity;
    /* A handler for the purpose of repeatedly calling a method after a specified period of time. */
    Handler handler;
    /* A task that will repeatedly executed as long as the view is touched (clicked). */
    Runnable repeatTask;

    /** Constructor. */
    RepeatTouchListener(MainActivity theActivity) {
        activity = theActivity;
        repeatTask = new RepeatRunnable(this);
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
                // Clearing the handler allows the next press to start over; release or a
                // cancelled gesture stops the repeat.
                handler = null;
                break;
        }
        // Returning false lets the view still handle the touch, so a normal click is delivered
        // too.
        return false;
    }
}
