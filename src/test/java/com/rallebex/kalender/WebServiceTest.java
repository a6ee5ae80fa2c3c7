/*
 * Tests the screens against the KalenderServer from stubs, started once per class on a free port
 * and made the app's target through the kalender.server property that CommContants reads on each
 * call. Forms.submit fills a form, taps send and waits until the progress dialog closes, so the
 * assertions see what the screen did with the answer. Accounts stay on the server for the whole
 * class, so each test registers its own address. The welcome screen's page is checked through
 * PostingWebView, which records the sign-in the page posts.
 */
package com.rallebex.kalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.iqvis.post.CommContants;
import com.iqvis.preferences.Preferences;
import com.iqvis.preferences.PreferencesConstants;
import com.iqvis.util.ConstStrings;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.KalenderServer;

/**
 * Making PostingWebView the shadow of every WebView lets posted() read the welcome page's sign-in
 * post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebServiceTest.PostingWebView.class)
public class WebServiceTest
{
    /** Keeps what the page posts, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView
    {
        /**
         * URL and body joined with ?, from the latest postUrl; null while the view has posted
         * nothing.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData)
        {
            // With the body decoded as UTF-8, a test compares one string, such as the login URL
            // followed by ?email=kalle%40kalender.de&pass=geheim1&user_type=traditional.
            posted = url + "?" + new String(postData, StandardCharsets.UTF_8);
        }
    }

    private static KalenderServer server;

    @BeforeClass
    public static void startService() throws Exception
    {
        // Port 0 lets the system pick a free port, which url() then reports.
        server = new KalenderServer(0);
        System.setProperty("kalender.server", server.url());
    }

    @AfterClass
    public static void stopService()
    {
        server.stop();
    }

    private static String alert()
    {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void signUpStoresTheUserAndRefusesARegisteredMail() throws Exception
    {
        // grün12 has a non-ASCII letter, so the later sign-in with it only matches if both
        // requests are UTF-8 encoded and decoded alike.
        Activity signUp = Forms.submit(SignUpActivity.class, "neu@kalender.de", "grün12", "grün12");
        assertEquals(signUp.getString(R.string.signup_completed_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("neu@kalender.de", new JSONObject(Preferences.Read(signUp, PreferencesConstants.USER_LOGGEDIN_KEY))
                .getString(PreferencesConstants.JSON_USER_EMAIL));
        assertEquals(WelcomeActivity.class.getName(), Forms.started(signUp));
        // Clearing the stored user signs out; without this, the next sign-in screen would forward
        // at once instead of showing its form.
        Preferences.Write(signUp, PreferencesConstants.USER_LOGGEDIN_KEY, "");
        assertEquals(WelcomeActivity.class.getName(), Forms.started(Forms.submit(MainActivity.class, "neu@kalender.de", "grün12")));

        // The same address again gets MAIL_REGISTERED from the server, which the screen shows as
        // email_already_registered in an alert, and no screen starts.
        signUp = Forms.submit(SignUpActivity.class, "neu@kalender.de", "anderes1", "anderes1");
        assertEquals(signUp.getString(R.string.email_already_registered), alert());
        assertNull(Forms.started(signUp));

        // Nothing is expected to listen on localhost port 1, so the request fails, the processor
        // hands "" on, and the screen shows communication_error. The finally block restores the
        // property so that later requests reach the server again.
        System.setProperty("kalender.server", "http://localhost:1");
        try {
            signUp = Forms.submit(SignUpActivity.class, "noch@kalender.de", "geheim1", "geheim1");
        } finally {
            System.setProperty("kalender.server", server.url());
        }
        assertEquals(signUp.getString(R.string.communication_error), alert());
    }

    @Test
    public void signInStoresTheUserOrShowsTheServicesError() throws Exception
    {
        // Leaves an account with password geheim1 and no stored user.
        Forms.register("anna@kalender.de");

        // LOGIN_WRONG_PASSWORD from the server becomes Error_Msg_3 in the app's own toast layout,
        // and nothing is stored.
        Activity signIn = Forms.submit(MainActivity.class, "anna@kalender.de", "falsch1");
        assertEquals(ConstStrings.Error_Msg_3, Forms.toast());
        assertEquals("", Preferences.Read(signIn, PreferencesConstants.USER_LOGGEDIN_KEY));
        assertNull(Forms.started(signIn));

        signIn = Forms.submit(MainActivity.class, "niemand@kalender.de", "geheim1");
        assertEquals(ConstStrings.Error_Msg_2, Forms.toast());
        assertNull(Forms.started(signIn));

        // A successful answer is the calendar page; the screen then stores mail and password as
        // JSON and opens the welcome screen.
        signIn = Forms.submit(MainActivity.class, "anna@kalender.de", "geheim1");
        JSONObject user = new JSONObject(Preferences.Read(signIn, PreferencesConstants.USER_LOGGEDIN_KEY));
        assertEquals("anna@kalender.de", user.getString(PreferencesConstants.JSON_USER_EMAIL));
        assertEquals("geheim1", user.getString(PreferencesConstants.JSON_USER_PASSWORD));
        assertEquals(WelcomeActivity.class.getName(), Forms.started(signIn));
    }

    @Test
    public void passwordResetSendsTheMailOnlyForAnAccount() throws Exception
    {
        Forms.register("vergessen@kalender.de");

        // The server answers UNREGISTERED_EMAIL for an address without an account, and the screen
        // shows its general retry message and stays.
        Activity forgot = Forms.submit(ForgotPasswordActivity.class, "unbekannt@kalender.de");
        assertEquals("Anforderung kann nicht bearbeitet werden. Bitte probieren Sie es erneut.", Forms.toast());
        assertNull(Forms.started(forgot));

        forgot = Forms.submit(ForgotPasswordActivity.class, "vergessen@kalender.de");
        // On OK the toast names the address, and the screen returns to sign-in by starting it and
        // finishing.
        assertEquals("Es wurde ein Email an vergessen@kalender.de. gesendet. Bitte überprüfen Sie Ihren Posteingang.", Forms.toast());
        assertEquals(MainActivity.class.getName(), Forms.started(forgot));
        assertTrue(forgot.isFinishing());
    }

    private static WebView webView(Activity welcome)
    {
        return welcome.findViewById(R.id.webView1);
    }

    private static String posted(Activity welcome)
    {
        return ((PostingWebView) Shadow.extract(webView(welcome))).posted;
    }

    @Test
    public void signsInOnThePageAndChecksTheUserOnLaterOpens() throws Exception
    {
        Forms.register("kalle@kalender.de");
        Activity signIn = Forms.submit(MainActivity.class, "kalle@kalender.de", "geheim1");
        assertEquals(WelcomeActivity.class.getName(), Forms.started(signIn));
        // The page sign-in sends email, pass and user_type=traditional form-encoded, so the @
        // shows as %40.
        String webSignIn = CommContants.getLoginUrl() + "?email=kalle%40kalender.de&pass=geheim1&user_type=traditional";

        // The first welcome screen after a sign-in has already posted the sign-in by the time
        // setupActivity returns.
        assertEquals(webSignIn, posted(Robolectric.setupActivity(WelcomeActivity.class)));

        // A later open first checks the stored user with the server behind a progress dialog,
        // which await waits out, then posts the same sign-in and stays.
        Activity later = Robolectric.setupActivity(WelcomeActivity.class);
        Forms.await();
        assertEquals(webSignIn, posted(later));
        assertNull(Forms.started(later));

        // An outdated stored password fails that check with LOGIN_WRONG_PASSWORD: Error_Msg_3
        // shows, the stored user is cleared, sign-in starts, and the page is never posted.
        Preferences.Write(later, PreferencesConstants.USER_LOGGEDIN_KEY, "{\"email\":\"kalle@kalender.de\",\"password\":\"alt1234\"}");
        Activity refused = Robolectric.setupActivity(WelcomeActivity.class);
        Forms.await();
        assertEquals(ConstStrings.Error_Msg_3, Forms.toast());
        assertEquals("", Preferences.Read(refused, PreferencesConstants.USER_LOGGEDIN_KEY));
        assertEquals(MainActivity.class.getName(), Forms.started(refused));
        assertNull(posted(refused));
    }

    @Test
    public void followsThePagesLinksBackAndFileUpload() throws Exception
    {
        // The sign-in screen serves only as a Context for storing a user, so the welcome screen
        // opens signed in.
        Activity signIn = Robolectric.setupActivity(MainActivity.class);
        Preferences.Write(signIn, PreferencesConstants.USER_LOGGEDIN_KEY, "{\"email\":\"a@b.de\",\"password\":\"geheim1\"}");
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        WebView page = webView(welcome);
        ShadowWebView shadowPage = shadowOf(page);

        WebChromeClient chrome = shadowPage.getWebChromeClient();
        // Progress below 100 shows the loading dialog, and 100 dismisses it.
        chrome.onProgressChanged(page, 40);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        chrome.onProgressChanged(page, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Links are loaded in the same WebView, so the last loaded URL is the second link.
        shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, server.url() + "/kalender?monat=1");
        shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, server.url() + "/kalender?monat=2");
        assertEquals(server.url() + "/kalender?monat=2", shadowPage.getLastLoadedUrl());
        // History is pushed by hand so the page has somewhere to go back to; back is then
        // consumed, with onKeyDown returning true, and goes back once.
        shadowPage.pushEntryToHistory(server.url() + "/kalender?monat=1");
        shadowPage.pushEntryToHistory(server.url() + "/kalender?monat=2");
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowPage.getGoBackInvocations());

        Uri[] handed = new Uri[2];
        // The client declares a public openFileChooser(ValueCallback, String) upload hook, found
        // here by reflection; setAccessible lets it be invoked even if the client's class is not
        // public.
        Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        openFileChooser.setAccessible(true);
        openFileChooser.invoke(chrome, (ValueCallback<Uri>) uri -> handed[0] = uri, "");
        // The hook starts a chooser for a result, and RESULT_OK with a picked Uri must hand that
        // Uri to the callback.
        Intent chooser = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://bilder/1");
        shadowOf(welcome).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, handed[0]);

        openFileChooser.invoke(chrome, (ValueCallback<Uri>) uri -> handed[1] = uri, "");
        // Presetting the slot shows that a cancel hands the callback null rather than leaving it
        // uncalled.
        handed[1] = picked;
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(handed[1]);

        // Following the logout link signs out: the stored user is cleared, sign-in starts, and the
        // welcome screen finishes.
        shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, server.url() + "/" + CommContants.getlogoutControllerName());
        assertEquals("", Preferences.Read(welcome, PreferencesConstants.USER_LOGGEDIN_KEY));
        assertEquals(MainActivity.class.getName(), Forms.started(welcome));
        assertTrue(welcome.isFinishing());
    }
}
