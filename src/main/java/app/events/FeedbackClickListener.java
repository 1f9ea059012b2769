/*
 * Checks the feedback form on SuggestActivity and, when both the description and contact fields
 * hold text, hands an email SEND intent to a chooser. Otherwise it posts a toast naming the
 * missing field through runOnUiThread. Description is checked before contact, so a fully empty
 * form reports only the missing description.
 */
package app.events;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.SuggestActivity;

public final class FeedbackClickListener implements View.OnClickListener {
    public final SuggestActivity activity;
    public final Context context;

    public FeedbackClickListener(SuggestActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        SuggestActivity sa = activity;
        Context context = this.context;
        Editable description = ((EditText) sa.binding.descriptionInput).getText();
        Editable contact = ((EditText) sa.binding.contactInput).getText();
        // The null, empty-content and zero-length checks overlap, and failing any one of them
        // treats the field as empty.
        if (description != null && !"".contentEquals(description) && description.length() != 0) {
            if (contact != null && !"".contentEquals(contact) && contact.length() != 0) {
                // The body lists the description, then the contact, then a separator line ending
                // in the app's package name.
                String feedback = "Problem Description: \n " + description
                        + "\nContact Information(Phone Number or Mailbox): \n " + contact + "\n-----" + sa.getPackageName();
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("plain/text");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
                intent.putExtra("android.intent.extra.SUBJECT", "users feed back");
                intent.putExtra("android.intent.extra.TEXT", feedback);
                // Wrapping the intent in a chooser lets the user pick the sending app.
                sa.startActivity(Intent.createChooser(intent, "Feed back"));
            } else {
                String string = context.getString(R.string.feedback_empty_contact);
                sa.runOnUiThread(new FeedbackToast(sa, context, string));
            }
        } else {
            String string = context.getString(R.string.feedback_empty_description);
            sa.runOnUiThread(new FeedbackToast(sa, context, string));
        }
    }
}
