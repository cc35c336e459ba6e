package com.draneria.nrictools;

/* A class, to repeatedly execute a Runnable as long as a button is pressed */
class RepeatRunnable implements Runnable {

    /* The touch listener that owns this task, holding the activity and the handler. */
    final RepeatTouchListener owner;

    /** Constructor. */
    RepeatRunnable(RepeatTouchListener listener) {
        // The owner supplies both the activity to call and the handler that reschedules this task.
        owner = listener;
    }

    @Override
    /** An asynchronous update routine that will be called periodically. */
    public void run() {
        //Call MainActivity method generateNric()
        owner.activity.generateNric();
        //Schedule this runnable again after 50 ms
        owner.handler.postDelayed(this, 50);
    }
}
