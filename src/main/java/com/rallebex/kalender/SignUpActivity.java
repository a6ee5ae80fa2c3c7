/*
 * Collects an email, password and confirmation on a sign-up form, checks them locally and posts
 * them to the sign-up service on a background task. doRegister checks the fields in a fixed order
 * and, only when all pass, shows a progress dialog and starts SignUpTask. The task's onPostExecute
 * or onCancelled turns the outcome into a status string and hands it to update. update parses the
 * server JSON; on an "ok" status it stores the email and password as JSON under the logged-in
 * preference key and moves to WelcomeActivity, and every other outcome ends in an alert. The email
 * and password fields are shared between doRegister and update, so update uses the values captured
 * when the request was started.
 */
package com.rallebex.kalender;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.iqvis.post.CommContants;
import com.iqvis.preferences.Preferences;
import com.iqvis.preferences.PreferencesConstants;
import com.iqvis.type.ObserverIfc;
import com.iqvis.util.Utilities;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements ObserverIfc
{

    // UI references.
    EditText emailEditText;
    EditText passwordEditText;
    EditText confirmPasswordEditText;
    /**
     * Flipped by each tap on imageView2; it starts false, and the first tap sets it true.
     */
    boolean showPassword = false;

    /**
     * Filled from the form in doRegister and read again in update to store the logged-in user, so
     * they must not change while a SignUpTask is running.
     */
    private String email, password, confirm_password;
    /**
     * Set when a request starts and reset to null by the task when it finishes or is cancelled.
     */
    private SignUpTask signupTask;
    /**
     * Created in doRegister just before the task starts and dismissed by the task's completion
     * callbacks.
     */
    private ProgressDialog m_ProgressDialog = null;

    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // The boolean resource picks the locked orientation: false locks portrait and true locks
        // landscape.
        boolean isOnlyForLandscape = getResources().getBoolean(R.bool.lanscape_only);
        if (isOnlyForLandscape == false)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        emailEditText = (EditText) findViewById(R.id.editText1);
        passwordEditText = (EditText) findViewById(R.id.editText2);
        confirmPasswordEditText = (EditText) findViewById(R.id.editText3);

        mScrollView = (ScrollView) findViewById(R.id.scrollView1);

        final RelativeLayout view = (RelativeLayout) findViewById(R.id.signup_main_layout);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                RelativeLayout view = (RelativeLayout) findViewById(R.id.signup_main_layout);
                // a height loss of more than a third of the screen is taken
                // as the soft keyboard being shown
                if (view.getRootView().getHeight() - view.getHeight() > view.getRootView().getHeight() / 3) {
                    // Moves the form up by a third of the root height, e.g. a 1200 px root view
                    // scrolls to y = 400.
                    mScrollView.scrollTo(0, (view.getRootView().getHeight() / 3));
                }
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        boolean isOnlyForLandscape = getResources().getBoolean(R.bool.lanscape_only);
        // Only landscape-only configurations reload the layout, and the field references are then
        // bound again to the newly inflated views.
        if (isOnlyForLandscape) {
            setContentView(R.layout.activity_sign_up);
            emailEditText = (EditText) findViewById(R.id.editText1);
            passwordEditText = (EditText) findViewById(R.id.editText2);
            confirmPasswordEditText = (EditText) findViewById(R.id.editText3);
            mScrollView = (ScrollView) findViewById(R.id.scrollView1);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back always opens MainActivity and closes this screen instead of returning to whatever
        // was below it.
        Intent _intent = new Intent(this, MainActivity.class);
        startActivity(_intent);
        finish();

    }

    @Override
    public void update(String className, String response)
    {
        // Only notifications from SignUpTask are handled; any other class name is ignored.
        if (className.endsWith("SignUpTask")) {
            // This default covers every path below that sets no other message.
            String str_status_message = this.getString(R.string.response_error);
            boolean is_success = false;

            // The empty string and the three marker strings produced by SignUpTask are not JSON;
            // any other text is parsed as the server's reply.
            if (!response.equals("") && !response.equals("task_cancelled")
                    && !response.equals("signup_failed") && !response.equals("invalid_response")) {
                try {

                    JSONObject responseObject = new JSONObject(response);
                    // Expects a reply shaped like {"api":{"status":...}}; without an api object
                    // the generic response error is shown.
                    if (responseObject != null && responseObject.has("api")) {
                        JSONObject apiObject = responseObject
                                .getJSONObject("api");
                        if (apiObject != null && apiObject.has("status")
                                && apiObject.getString("status").equalsIgnoreCase(
                                        "ok")) {
                            str_status_message = this
                                    .getString(R.string.signup_completed_successfully);
                            is_success = true;

                        } else if (apiObject != null
                                && apiObject.has("status")
                                && apiObject.getString("status")
                                        .equalsIgnoreCase("error")) {
                            // Only the MAIL_REGISTERED code gets its own message; any other error
                            // code shows the server error text.
                            if (apiObject.has("error")
                                    && apiObject.getString("error")
                                            .equalsIgnoreCase("MAIL_REGISTERED")) {
                                str_status_message = this
                                        .getString(R.string.email_already_registered);
                            } else {
                                str_status_message = this
                                        .getString(R.string.server_error);
                            }
                        } else {
                            str_status_message = this
                                    .getString(R.string.response_error);
                        }

                    } else {
                        str_status_message = this.getString(R.string.response_error);
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure is logged, and its message is shown to the user
                    // after a fixed prefix.
                    Log.e("CHECKIN_BACKGROUND_PROC", e.getMessage());
                    str_status_message = "Fehler: " + e.getMessage();

                }
            } else {
                // An empty response matches none of these branches and keeps the default response
                // error message.
                if (response.equals("task_cancelled"))
                    str_status_message = this.getString(R.string.task_cancelled);
                else if (response.equals("signup_failed"))
                    str_status_message = this.getString(R.string.communication_error);
                else if (response.equals("invalid_response"))
                    str_status_message = this.getString(R.string.response_error);
            }

            if (is_success) {

                Toast.makeText(this, R.string.signup_completed_successfully, Toast.LENGTH_SHORT)
                        .show();
                try {
                    // Stores the credentials captured by doRegister as a JSON object under the
                    // logged-in key; WelcomeActivity reads this entry back to log in.
                    Preferences.Write(this, PreferencesConstants.USER_LOGGEDIN_KEY,
                            convertToJson(email, password));
                    gotoWelcomeView();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // convertToJson runs before the write, so on this failure nothing is stored
                    // and the user stays on this screen.
                    Utilities.alert(this, "", getString(R.string.signin_error));
                }

            } else {

                Utilities.alert(this, "", str_status_message);
            }
        }

    }

    public void gotoWelcomeView()
    {
        Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
        startActivity(welcomeIntent);
        finish();
    }

    public String convertToJson(String email, String pass) throws JSONException
    {
        JSONObject user = new JSONObject();
        user.put("email", email);
        user.put("password", pass);
        return user.toString();
    }

    /**
     * Shared click handler for the layout: button1 submits the form and imageView2 switches how
     * the password field is shown.
     */
    public void viewOnclick(View view)
    {

        if (view.getId() == R.id.button1) {

            doRegister();

        } else if (view.getId() == R.id.imageView2) {

            if (showPassword == false) {
                ((ImageView) view).setImageResource(R.drawable.btn_key_l);
                passwordEditText.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                // Keeps the cursor at the end of the text after the transformation changes.
                passwordEditText.setSelection(passwordEditText.getText().length());
                showPassword = true;

            } else {
                ((ImageView) view).setImageResource(R.drawable.btn_key_p);
                // HideReturnsTransformationMethod shows the characters as typed.
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                passwordEditText.setSelection(passwordEditText.getText().length());
                showPassword = false;
            }

        }

    }

    /**
     * Stops at the first failing check, so at most one field gets an error per tap; e.g. an empty
     * email together with a short password flags only the email.
     */
    public void doRegister()
    {

        boolean cancel = false;
        View focusView = null;

        email = emailEditText.getText().toString();
        password = passwordEditText.getText().toString();
        confirm_password = confirmPasswordEditText.getText().toString();

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {

            String estring = getString(R.string.error_field_required);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            emailEditText.setError(ssbuilder);
            focusView = emailEditText;
            cancel = true;
        } else if (!Pattern.matches(getString(R.string.regex_email), email) && !cancel) {
            String estring = getString(R.string.error_invalid_email);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            emailEditText.setError(ssbuilder);
            focusView = emailEditText;
            cancel = true;
        } else if (TextUtils.isEmpty(password) && !cancel) {
            String estring = getString(R.string.error_field_required);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            passwordEditText.setError(ssbuilder);
            focusView = passwordEditText;
            cancel = true;
        } else if (password.length() < 6 && !cancel) {
            String estring = getString(R.string.error_password_length);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            passwordEditText.setError(ssbuilder);
            focusView = passwordEditText;
            cancel = true;
        } else if (!confirm_password.equals(password) && !cancel) {
            String estring = getString(R.string.error_passwords_not_matched);
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(estring);
            ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
            confirmPasswordEditText.setError(ssbuilder);
            focusView = confirmPasswordEditText;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusView, so it is non-null here.
        if (cancel) {
            // There was an error; don't attempt sign-up and focus the first form
            // field with an error.
            focusView.requestFocus();
        } else {
            // Sign up
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard before the progress dialog appears.
            imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);

            // Indeterminate dialog; the task dismisses it when it ends or is cancelled.
            m_ProgressDialog = ProgressDialog.show(this,
                    getString(R.string.msg_please_wait),
                    getString(R.string.msg_signin_up), true);

            String apiURL = CommContants.getSignUpServiceURL();
            signupTask = new SignUpTask();
            // The order is fixed: URL, email, password, language code; doInBackground reads them
            // by index 0 to 3.
            signupTask.execute(new String[] {
                    apiURL, email, password,
                    "de"
            });

        }

    }

    /**
     * Runs the POST off the main thread; onPostExecute and onCancelled run on the main thread and
     * report through update.
     */
    public class SignUpTask extends AsyncTask<String, Void, Boolean>
    {

        private String[] params;
        private String response;

        @Override
        protected Boolean doInBackground(String... params)
        {

            boolean result = false;
            this.params = params;
            HttpClient pclient = new DefaultHttpClient();
            try {
                String apiUri = params[0];

                ResponseHandler<String> presponseHandler = new BasicResponseHandler();
                HttpPost post = new HttpPost(apiUri);

                // Sends the fields as multipart form data; email and password are encoded as
                // UTF-8, while lang uses the StringBody default charset.
                MultipartEntity entity = new MultipartEntity();

                entity.addPart("email", new StringBody(params[1], Charset.forName("UTF-8")));
                entity.addPart("password", new StringBody(params[2], Charset.forName("UTF-8")));
                entity.addPart("lang", new StringBody(params[3]));

                post.setEntity(entity);

                // BasicResponseHandler returns the body as a string and throws for status codes of
                // 300 and above, which lands in the ClientProtocolException branch.
                response = pclient.execute(post, presponseHandler);
                entity.consumeContent();
                // Reached only when the request returned without throwing; any exception leaves
                // result false.
                result = true;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Shuts down the client's connections on success and failure alike.
                pclient.getConnectionManager().shutdown();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            signupTask = null;

            if (m_ProgressDialog != null)
                m_ProgressDialog.dismiss();

            String status_to_send;
            // A non-empty body is passed on as is, an empty or null body becomes invalid_response,
            // and a failed request becomes signup_failed.
            if (success) {
                if (response != null && !response.equals(""))
                    status_to_send = response;
                else
                    status_to_send = "invalid_response";
            } else
                status_to_send = "signup_failed";

            update("SignUpTask", status_to_send);
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled task gets this call instead of onPostExecute, so the cleanup and the
            // notice to update are repeated here.
            signupTask = null;
            if (m_ProgressDialog != null)
                m_ProgressDialog.dismiss();
            update("SignUpTask", "task_cancelled");
        }
    }

}
