/*
 * Shows a full-screen splash dialog that the user cannot cancel, with its own window animation. It
 * schedules a DialogUpdateTask, given the splash image and the dialog, to run on the main thread
 * 2.5 seconds later. The dialog is returned right after show, before that task runs.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draterex.chestnutvpn.R;

public class SplashDialogs {
    public static Dialog showSplashDialog(Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_splash, null);
        ImageView imageView = view.findViewById(R.id.splash_image);
        Dialog dialog = new Dialog(context, R.style.FullDialogStyle);
        // Back press and outside touch cannot close it; anything closing it must go through code.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view.findViewById(R.id.splash_root), new LinearLayout.LayoutParams(-1, -1));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = -1;
        layoutParams.height = -1;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.SplashDialogAnimation);
        // Posted just before show, so the 2500 ms delay starts here and does not depend on when
        // the caller uses the returned dialog.
        mainHandler.postDelayed(new DialogUpdateTask(imageView, dialog), 2500);
        dialog.show();
        return dialog;
    }
}
