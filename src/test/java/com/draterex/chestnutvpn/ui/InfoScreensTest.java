/*
 * Robolectric tests that take app screens through their lifecycle, click their views, and check
 * the results: whether the activity finishes, the saved preference, the toasts, the leave dialog,
 * the outgoing mail intent and a close driven by the looper clock. Only MyApplication.loadingTime
 * is shared between tests, because it is a static field; the loading-screen test changes it and
 * the @After method puts it back.
 */
package com.draterex.chestnutvpn.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.FaqActivity;
import com.draterex.chestnutvpn.activities.LoadingActivity;
import com.draterex.chestnutvpn.activities.MemberActivity;
import com.draterex.chestnutvpn.activities.PrivacyActivity;
import com.draterex.chestnutvpn.activities.SettingsActivity;
import com.draterex.chestnutvpn.activities.SuggestActivity;
import com.draterex.chestnutvpn.location.ParticularsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util.AppPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @After
    public void resetLoadingTime() {
        // Put back to 3000 ms after every test, so a test that runs later in the same JVM does not
        // keep the shorter time set by the loading-screen test.
        MyApplication.loadingTime = 3000L;
    }

    @Test
    public void infoScreensCloseWithTheirBackButtons() {
        // Each row pairs an activity class with the view id whose click must finish it.
        // MemberActivity has two rows because its close button and its action button are each
        // expected to finish it.
        Object[][] screens = {{PrivacyActivity.class, R.id.privacy_back}, {FaqActivity.class, R.id.faq_back},
                {MemberActivity.class, R.id.member_close}, {MemberActivity.class, R.id.member_action},
                {SettingsActivity.class, R.id.settings_back}, {ParticularsActivity.class, R.id.particulars_back}};
        for (Object[] screen : screens) {
            // The row is an Object[], so its class entry has to be cast before buildActivity
            // accepts it; setup() runs create, start and resume.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0]).setup().get();
            activity.findViewById((Integer) screen[1]).performClick();
            // The message names the class and the id, so a failing row can be identified inside
            // the loop.
            assertTrue(screen[0] + " " + screen[1], activity.isFinishing());
        }
    }

    @Test
    public void notificationSwitchSavesItsValueAndShowsItNextTime() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CompoundButton notify = settings.findViewById(R.id.settings_notify_switch);
        // On fresh preferences the switch starts checked, so notifications are allowed by default.
        assertTrue(notify.isChecked());
        // One click is expected to update both the static flag and the value stored through
        // AppPrefs.
        notify.performClick();
        assertFalse(SettingsActivity.allowAppNotify);
        assertFalse(AppPrefs.isNotifyAllowed(settings));

        // A second, newly built instance has to read the stored value, which shows the state is
        // kept beyond the first activity.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CompoundButton) settings.findViewById(R.id.settings_notify_switch)).isChecked());
    }

    @Test
    public void feedbackAsksForEachEmptyFieldThenSendsMail() {
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        EditText description = suggest.findViewById(R.id.suggest_description);
        EditText contact = suggest.findViewById(R.id.suggest_contact);
        // With both fields empty, the description is checked first; the contact prompt appears
        // only once the description has text.
        suggest.findViewById(R.id.suggest_send).performClick();
        assertEquals(suggest.getString(R.string.feedback_empty_description), ShadowToast.getTextOfLatestToast());
        description.setText("no connect");
        suggest.findViewById(R.id.suggest_send).performClick();
        assertEquals(suggest.getString(R.string.feedback_empty_contact), ShadowToast.getTextOfLatestToast());
        contact.setText("me@mail.example");
        suggest.findViewById(R.id.suggest_send).performClick();

        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, the way a chooser
        // intent does, so the mail is taken from that extra.
        Intent mail = shadowOf(suggest).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("users feed back", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must hold both typed values and end with five dashes followed by the package
        // name.
        assertTrue(text, text.contains("no connect") && text.contains("me@mail.example")
                && text.endsWith("-----" + suggest.getPackageName()));
    }

    @Test
    public void backWithTypedFeedbackAsksBeforeLeaving() {
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((EditText) suggest.findViewById(R.id.suggest_contact)).setText("x");
        suggest.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The secondary button only closes the dialog and the screen stays; the primary button,
        // clicked after the second back press, finishes it.
        ask.findViewById(R.id.dialog_secondary).performClick();
        assertFalse(ask.isShowing());
        assertFalse(suggest.isFinishing());
        suggest.onBackPressed();
        // The second back press shows a new dialog, so the latest dialog is fetched again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_primary).performClick();
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void loadingScreenStaysForTheConfiguredLoadingTime() {
        MyApplication.loadingTime = 2000L;
        // Only create() runs, which is enough to show the dialog and start the timed close.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).create().get();
        assertTrue(loading.dialog.isShowing());
        // The looper clock moves 1999 ms of the 2000 ms and the screen is still open; 1 ms more
        // reaches exactly 2000 ms and it finishes. This proves the delay follows loadingTime and
        // not a fixed value.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(loading.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(loading.isFinishing());
        assertFalse(loading.dialog.isShowing());
    }
}
