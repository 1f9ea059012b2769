/*
 * Builds dialogs from one shared confirm layout in two forms. The single-button form hides the
 * secondary button and shows a spacer, and the two-button form wires both buttons. Both can be
 * cancelled by back press or outside touch, span the screen width at content height, are centred,
 * use the confirm window animation, and are shown before being returned. dismissSafely closes
 * either kind.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterex.chestnutvpn.R;

public class ConfirmDialogs {
    /**
     * A null dialog is ignored, and an exception from dismiss is printed rather than thrown.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Dialog showConfirmDialog(Context context, String title, String buttonText, View.OnClickListener buttonClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        TextView titleTextView = view.findViewById(R.id.dialog_title);
        TextView buttonTextView = view.findViewById(R.id.dialog_primary);
        // The layout holds both buttons; hiding the secondary one and showing the spacer gives the
        // single-button arrangement.
        view.findViewById(R.id.dialog_secondary).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_spacer).setVisibility(View.VISIBLE);
        titleTextView.setText(title);
        buttonTextView.setText(buttonText);
        buttonTextView.setOnClickListener(buttonClickListener);
        Dialog dialog = new Dialog(context, R.style.FullDialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Only the confirm_root subtree becomes the content, sized MATCH_PARENT (-1) both ways.
        dialog.setContentView(view.findViewById(R.id.confirm_root), new LinearLayout.LayoutParams(-1, -1));
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the window is full width and only as tall
        // as its content.
        layoutParams.width = -1;
        layoutParams.height = -2;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.ConfirmDialogAnimation);
        dialog.show();
        return dialog;
    }

    public static Dialog showTwoButtonDialog(Context context, String title, String primaryText, String secondaryText, View.OnClickListener primaryListener, View.OnClickListener secondaryListener) {
        // Unlike showConfirmDialog, any exception here, such as a null view from findViewById,
        // returns null instead of propagating, so callers must check the result.
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
            TextView titleTextView = view.findViewById(R.id.dialog_title);
            TextView primaryButtonTextView = view.findViewById(R.id.dialog_primary);
            // The secondary button keeps its layout visibility, and the spacer is left as the
            // layout defines it.
            TextView secondaryButtonTextView = view.findViewById(R.id.dialog_secondary);
            titleTextView.setText(title);
            primaryButtonTextView.setText(primaryText);
            primaryButtonTextView.setOnClickListener(primaryListener);
            secondaryButtonTextView.setText(secondaryText);
            secondaryButtonTextView.setOnClickListener(secondaryListener);
            Dialog dialog = new Dialog(context, R.style.FullDialogStyle);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view.findViewById(R.id.confirm_root), new LinearLayout.LayoutParams(-1, -1));
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = -1;
            layoutParams.height = -2;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.ConfirmDialogAnimation);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            return null;
        }
    }
}
