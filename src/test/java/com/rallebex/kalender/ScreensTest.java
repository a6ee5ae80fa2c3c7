/*
 * Robolectric tests of what the screens do without the web service: forwarding a stored user from
 * sign-in to the welcome screen, the key icon that shows and hides the password, the moves between
 * sign-in, sign-up and password reset, and the fields each form refuses before sending. Each
 * screen is built with Robolectric.setupActivity, and Forms.started reads which activity it asked
 * to start, or null.
 */
package com.rallebex.kalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.iqvis.preferences.Preferences;
import com.iqvis.preferences.PreferencesConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    @Test
    public void storedCredentialsGoStraightOnToTheCalendar()
    {
        // With no user stored, the sign-in screen starts nothing and shows its form.
        Activity signIn = Robolectric.setupActivity(MainActivity.class);
        assertNull(Forms.started(signIn));

        // A sign-in screen built after a user is stored must forward to the welcome screen during
        // startup and finish itself.
        Preferences.Write(signIn, PreferencesConstants.USER_LOGGEDIN_KEY, "{\"email\":\"a@b.de\",\"password\":\"geheim1\"}");
        Activity again = Robolectric.setupActivity(MainActivity.class);
        assertEquals(WelcomeActivity.class.getName(), Forms.started(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void keyIconShowsAndHidesThePassword()
    {
        // Both forms use the same ids for the key icon and the password field. The password starts
        // visible under btn_key_p, and each tap swaps both the image and the masking, so two taps
        // bring back the starting state.
        for (Class<? extends Activity> form : java.util.List.of(MainActivity.class, SignUpActivity.class)) {
            Activity activity = Robolectric.setupActivity(form);
            ImageView key = activity.findViewById(R.id.imageView2);
            EditText password = activity.findViewById(R.id.editText2);
            assertEquals(R.drawable.btn_key_p, shadowOf(key.getDrawable()).getCreatedFromResId());
            assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);

            key.performClick();
            assertEquals(R.drawable.btn_key_l, shadowOf(key.getDrawable()).getCreatedFromResId());
            assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

            key.performClick();
            assertEquals(R.drawable.btn_key_p, shadowOf(key.getDrawable()).getCreatedFromResId());
            assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }

    @Test
    public void movesBetweenTheScreens()
    {
        Activity signIn = Robolectric.setupActivity(MainActivity.class);
        signIn.findViewById(R.id.forgot_password).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), Forms.started(signIn));
        // A started intent is only recorded, not launched, so the target screen is built here to
        // show that it starts.
        Robolectric.setupActivity(ForgotPasswordActivity.class);

        signIn.findViewById(R.id.btn_signup).performClick();
        assertEquals(SignUpActivity.class.getName(), Forms.started(signIn));
        Activity signUp = Robolectric.setupActivity(SignUpActivity.class);
        // Back on the sign-up screen starts the sign-in screen explicitly and finishes.
        signUp.onBackPressed();
        assertEquals(MainActivity.class.getName(), Forms.started(signUp));
        assertTrue(signUp.isFinishing());
    }

    /**
     * A refused form marks the field, opens no dialog (so no request's progress dialog appeared)
     * and starts no screen. getError gives a CharSequence, which String.valueOf turns into a
     * String that assertEquals can match.
     */
    private static void assertRefused(Activity activity, int field, String error)
    {
        assertEquals(error, String.valueOf(((EditText) activity.findViewById(field)).getError()));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Forms.started(activity));
    }

    @Test
    public void formsRefuseBadFieldsAndSendNothing()
    {
        Activity activity = Forms.fill(MainActivity.class, "", "geheim1");
        activity.findViewById(R.id.button1).performClick();
        assertRefused(activity, R.id.editText1, activity.getString(R.string.error_field_required));

        // a@b, with no dot after the @, counts as invalid.
        activity = Forms.fill(MainActivity.class, "a@b", "geheim1");
        activity.findViewById(R.id.button1).performClick();
        assertRefused(activity, R.id.editText1, activity.getString(R.string.error_invalid_email));

        activity = Forms.fill(MainActivity.class, "a@b.de", "");
        activity.findViewById(R.id.button1).performClick();
        assertRefused(activity, R.id.editText2, activity.getString(R.string.error_field_required));

        // The repeat matches, so kurz, four letters long, is refused for its length alone.
        activity = Forms.fill(SignUpActivity.class, "a@b.de", "kurz", "kurz");
        activity.findViewById(R.id.button1).performClick();
        assertRefused(activity, R.id.editText2, activity.getString(R.string.error_password_length));

        activity = Forms.fill(SignUpActivity.class, "a@b.de", "geheim1", "geheim2");
        activity.findViewById(R.id.button1).performClick();
        assertRefused(activity, R.id.editText3, activity.getString(R.string.error_passwords_not_matched));

        // The reset form's handler is called directly with a null View, so it must not need its
        // argument.
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) Forms.fill(ForgotPasswordActivity.class, "ab.de");
        forgot.handleForgotPassword(null);
        assertRefused(forgot, R.id.editText1, forgot.getString(R.string.error_invalid_email));
    }
}
