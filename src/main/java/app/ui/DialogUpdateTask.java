package app.ui;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.draterex.chestnutvpn.R;

/**
 * Two main-thread jobs of the app's dialogs, picked by constructor: closing the splash image
 * dialog once its time is up, and one step of the loading text animation.
 */
public final class DialogUpdateTask implements Runnable {
    public final int mode;
    public final ImageView imageView;
    public final Dialog dialog;
    public final int[] counter;
    public final TextView textView;

    /**
     * Mode 0 closes the splash dialog, and both arguments must be non-null.
     */
    public DialogUpdateTask(ImageView imageView, Dialog dialog) {
        this.mode = 0;
        this.imageView = imageView;
        this.dialog = dialog;
        this.counter = null;
        this.textView = null;
    }

    /**
     * counter must be the same array for every step of one dialog; the timer that posts the steps
     * does the repeating.
     */
    public DialogUpdateTask(int[] counter, TextView textView) {
        // Any mode other than 0 runs as a loading step.
        this.mode = 1;
        this.imageView = null;
        this.dialog = null;
        this.counter = counter;
        this.textView = textView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Cleared first, so the animation stops even when the dialog is already gone.
                imageView.clearAnimation();
                // Only a dialog still showing is dismissed, so a dialog closed earlier is left
                // alone.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            default:
                // The text grows by one dot a step, from none to three, then starts again.
                int dots = counter[0] % 4;
                // The count lives in the shared array, so the next step continues from it.
                counter[0]++;
                StringBuilder text = new StringBuilder(textView.getContext().getString(R.string.loading_message));
                for (int i = 0; i < dots; i++) {
                    text.append('.');
                }
                textView.setText(text);
                break;
        }
    }
}
