package com.rallebex.kalender;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.iqvis.preferences.Preferences;
import com.iqvis.preferences.PreferencesConstants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fills in and sends the app's forms, and reads what the screens show. */
final class Forms
{
    /**
     * The texts fill editText1 to editText3 in order. More than three throws an
     * ArrayIndexOutOfBoundsException.
     */
    static Activity fill(Class<? extends Activity> form, String... texts)
    {
        Activity activity = Robolectric.setupActivity(form);
        int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3};
        for (int i = 0; i < texts.length; i++)
            ((EditText) activity.findViewById(fields[i])).setText(texts[i]);
        return activity;
    }

    /** Fills in a form, taps its send button and waits for the service's answer. */
    static Activity submit(Class<? extends Activity> form, String... texts) throws InterruptedException
    {
        Activity activity = fill(form, texts);
        ViewGroup fields = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrollView1)).getChildAt(0);
        // This is the send button's position inside the scroll view's first child: 1 on the
        // password reset form, 3 on sign-up, 2 on sign-in. Reordering a layout breaks it.
        fields.getChildAt(form == ForgotPasswordActivity.class ? 1 : form == SignUpActivity.class ? 3 : 2).performClick();
        await();
        return activity;
    }

    /** Waits until the progress dialog of the latest request is dismissed. */
    static void await() throws InterruptedException
    {
        // Every request shows a progress dialog first. If the click sent nothing, this is null and
        // the loop throws.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits at most 500 × 20 ms = 10 s, then goes on without failing.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            // Idling the main looper runs onPostExecute, which dismisses the dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs what the observer posted, such as a toast or a started screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up through the sign-up screen with the password geheim1, then signs out again. */
    static void register(String email) throws InterruptedException
    {
        Activity signUp = submit(SignUpActivity.class, email, "geheim1", "geheim1");
        assertEquals(WelcomeActivity.class.getName(), started(signUp));
        // Clears the stored user so the next form starts signed out.
        Preferences.Write(signUp, PreferencesConstants.USER_LOGGEDIN_KEY, "");
    }

    static String started(Activity activity)
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call takes the next started intent off the queue. Null means nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The text of the latest toast that a screen built from layout_toast. */
    static String toast()
    {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView1)).getText().toString();
    }
}
