package de.melledor.cop.zx1companion.remotecontrol;

import android.view.View;

/**
 * Simple double tap click listener.
 * (Not smart detection functionality, but implements OnClickListener.)
 */
abstract class DoubleTapClickListener implements View.OnClickListener {

    // Waiting time to get a double tap.
    private final static long MS_CLICK_DOUBLE_TAP = 300;

    // fields:

    private long lastClickTime = 0;

    // methods:

    @Override
    public void onClick(View v) {
        // Taps 250 ms apart (at 1000 and then 1250) count as a double tap. The first of the two
        // taps has already fired onSingleClick before onDoubleClick runs.
        long clickTime = System.currentTimeMillis();
        if ((clickTime - lastClickTime) < MS_CLICK_DOUBLE_TAP) {
            onDoubleClick(v);
            // The next tap starts a new pair.
            lastClickTime = 0;
            return;
        }
        else {
            onSingleClick(v);
        }

        lastClickTime = clickTime;
    }

    abstract void onSingleClick(View v);

    abstract void onDoubleClick(View v);
}
