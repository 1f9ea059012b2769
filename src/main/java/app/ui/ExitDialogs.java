/*
 * Builds a dialog from the exit layout that the user cannot cancel, and returns it without showing
 * it. Its first button depends on MyApplication.forceUpdate, while its cancel button always sends
 * home action 13 to the given activity.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.events.HomeClickAction;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.HomeActivity;

public class ExitDialogs{
  @SuppressLint("SetTextI18n")
  public static Dialog createExitDialog(Context context, HomeActivity activity) {
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
    // The layout's secondary slot serves as the Exit or Close button.
    TextView exitText = view.findViewById(R.id.dialog_secondary);
    TextView cancelText = view.findViewById(R.id.dialog_cancel);
    // The dialog is created before the listeners, so DialogActionListener can hold it and dismiss
    // it on click.
    Dialog dialog = new Dialog(context, R.style.DialogStyle);
    // When the update is forced, the button exits through home action 12. Otherwise it reads "Close"
    // and action 3 clears the update flag and dismisses.
    if (MyApplication.forceUpdate) {
      exitText.setText("Exit");
      exitText.setOnClickListener(new HomeClickAction(activity, 12));
    } else {
      exitText.setText("Close");
      exitText.setOnClickListener(new DialogActionListener(dialog, 3));
    }
    cancelText.setOnClickListener(new HomeClickAction(activity, 13));
    // Back press and outside touch cannot close it, so closing is left to the button handlers.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setContentView(view.findViewById(R.id.exit_root), new LinearLayout.LayoutParams(-1, -1));
    Window dialogWindow = dialog.getWindow();
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    // Full width (-1, MATCH_PARENT) and content height (-2, WRAP_CONTENT), centred in the window.
    layoutParams.width = -1;
    layoutParams.height = -2;
    dialogWindow.setGravity(Gravity.CENTER);
    dialogWindow.setAttributes(layoutParams);
    return dialog;
  }
}
