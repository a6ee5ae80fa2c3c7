package com.rallebex.kalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
    private static Intent started(Activity activity)
    {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void storedCredentialsGoStraightOnToTheCalendar()
    {
        Activity signIn = Robolectric.setupActivity(MainActivity.class);
        assertNull(started(signIn));

        Preferences.Write(signIn, PreferencesConstants.USER_LOGGEDIN_KEY, "{\"email\":\"a@b.de\",\"password\":\"geheim1\"}");
        Activity again = Robolectric.setupActivity(MainActivity.class);
        assertEquals(WelcomeActivity.class.getName(), started(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void keyIconShowsAndHidesThePassword()
    {
        for (Class<? extends Activity> form : java.util.List.of(MainActivity.class, SignUpActivity.class)) {
            Activity activity = Robolectric.setupActivity(form);
            ImageView key = activity.findViewById(R.id.imageView2);
            EditText password = activity.findViewById(R.id.editText2);
            assertEquals(R.drawable.btn_key_p, shadowOf(key.getDrawable()).getCreatedFromResId());
            assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));

            key.performClick();
            assertEquals(R.drawable.btn_key_l, shadowOf(key.getDrawable()).getCreatedFromResId());
            assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

            key.performClick();
            assertEquals(R.drawable.btn_key_p, shadowOf(key.getDrawable()).getCreatedFromResId());
            assertTrue(!(password.getTransformationMethod() instanceof PasswordTransformationMethod));
        }
    }

    @Test
    public void movesBetweenTheScreens()
    {
        Activity signIn = Robolectric.setupActivity(MainActivity.class);
        signIn.findViewById(R.id.forgot_password).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), started(signIn).getComponent().getClassName());
        Robolectric.setupActivity(ForgotPasswordActivity.class);

        signIn.findViewById(R.id.btn_signup).performClick();
        assertEquals(SignUpActivity.class.getName(), started(signIn).getComponent().getClassName());
        Activity signUp = Robolectric.setupActivity(SignUpActivity.class);
        signUp.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(signUp).getComponent().getClassName());
        assertTrue(signUp.isFinishing());
    }

    private static void assertRefused(Activity activity, int field, String error)
    {
        assertEquals(error, String.valueOf(((EditText) activity.findViewById(field)).getError()));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started(activity));
    }

    private static Activity fill(Class<? extends Activity> form, String... texts)
    {
        Activity activity = Robolectric.setupActivity(form);
        int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3};
        for (int i = 0; i < texts.length; i++)
            ((EditText) activity.findViewById(fields[i])).setText(texts[i]);
        return activity;
    }

    @Test
    public void formsRefuseBadFieldsAndSendNothing()
    {
        Activity activity = fill(MainActivity.class, "", "geheim1");
        activity.findViewById(R.id.button1).performClick();
        assertRefused(activity, R.id.editText1, activity.getString(R.string.error_field_required));

        activity = fill(MainActivity.class, "a@b", "geheim1");
        activity.findViewById(R.id.button1).performClick();
        assertRefused(activity, R.id.editText1, activity.getString(R.string.error_invalid_email));

        activity = fill(MainActivity.class, "a@b.de", "");
        activity.findViewById(R.id.button1).performClick();
        assertRefused(activity, R.id.editText2, activity.getString(R.string.error_field_required));

        activity = fill(SignUpActivity.class, "a@b.de", "kurz", "kurz");
        activity.findViewById(R.id.button1).performClick();
        assertRefused(activity, R.id.editText2, activity.getString(R.string.error_password_length));

        activity = fill(SignUpActivity.class, "a@b.de", "geheim1", "geheim2");
        activity.findViewById(R.id.button1).performClick();
        assertRefused(activity, R.id.editText3, activity.getString(R.string.error_passwords_not_matched));

        ForgotPasswordActivity forgot = (ForgotPasswordActivity) fill(ForgotPasswordActivity.class, "ab.de");
        forgot.handleForgotPassword(null);
        assertRefused(forgot, R.id.editText1, forgot.getString(R.string.error_invalid_email));
    }
}
