package com.draneria.nrictools;

import android.widget.EditText;

/**
 * Removes the last character of nricText each time it runs while the backspace button is held.
 */
class BackspaceRunnable implements Runnable {

    /* The touch listener that owns this task, holding the activity and the handler. */
    final BackspaceTouchListener owner;

    /** Constructor. */
    BackspaceRunnable(BackspaceTouchListener listener) {
        owner = listener;
    }

    @Override
    /** An asynchronous update routine that will be called periodically. */
    public void run() {
        EditText nricText = owner.activity.findViewById(R.id.nricText);
        String text = nricText.getText().toString();
        //Quick length check to avoid index out of range error when no more characters to be removed
        nricText.setText(text != null && text.length() > 0 ? text.substring(0, text.length() - 1) : text);
        //Schedule this runnable again after 100 ms
        owner.handler.postDelayed(this, 100);
    }
}
