/*
 * Lets a user ask for a password reset by email. handleForgotPassword is a click handler that
 * takes the clicked View: it checks the typed address, hides the keyboard and posts the address
 * with fixed form fields through HttpRequestProcessor. The reply comes back through update, which
 * uses the address kept in the email field for its confirmation toast and, on success, returns to
 * MainActivity. A layout listener set up in onCreate scrolls the form while the soft keyboard is
 * open.
 */
package com.rallebex.kalender;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iqvis.post.CommContants;
import com.iqvis.post.HttpRequestProcessor;
import com.iqvis.type.ObserverIfc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgotPasswordActivity extends Activity implements ObserverIfc {
	EditText emailEditText;
	/**
	 * Kept between the submit and the asynchronous reply so update can name the address in its
	 * confirmation message.
	 */
	private String email;
	private ScrollView mScrollView;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		// The lanscape_only resource picks the fixed orientation: false locks portrait and true
		// locks landscape.
		if(!getResources().getBoolean(R.bool.lanscape_only))
			{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		else
			{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		emailEditText = (EditText) findViewById(R.id.editText1);
		mScrollView =  (ScrollView) findViewById(R.id.scrollView1);

		final RelativeLayout view = (RelativeLayout) findViewById(R.id.fp_main_layout);
		// Scroll the form up when the soft keyboard takes more than a third of the screen
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				RelativeLayout view = (RelativeLayout) findViewById(R.id.fp_main_layout);
				// The root view spans the window while this layout shrinks when the keyboard
				// opens; for a root of 1200 pixels and a layout of 700, the difference of 500
				// exceeds 400, so the form scrolls to y = 400.
				int heightDiff = view.getRootView().getHeight() - view.getHeight();
				if (heightDiff > view.getRootView().getHeight()/3)
					{
					mScrollView.scrollTo(0,view.getRootView().getHeight()/3);
					}
				
				}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onConfigurationChanged(Configuration newConfig)
		{
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again only when landscape is forced; the new views replace the
		// old ones, so the fields must be bound again or they would point at views no longer on
		// screen.
		if(getResources().getBoolean(R.bool.lanscape_only))
			{
			setContentView(R.layout.activity_forgot_password);
			emailEditText = (EditText) findViewById(R.id.editText1);
			mScrollView =  (ScrollView) findViewById(R.id.scrollView1);
			}
		}
	
	/**
	 * Handles the submit button click, validates the email and requests a password reset.
	 *
	 * @param v the View sending the click event
	 */
	public void handleForgotPassword(View v) {
		final String estring;
		final ForegroundColorSpan fgcspan;
		final SpannableStringBuilder ssbuilder;
		View focusView = null;
		boolean cancel = false;

		email = emailEditText.getText().toString();

		// The checks form an else-if chain, so only the first failure sets an error: an empty
		// field is reported before a mismatch against the regex_email pattern.
		if (TextUtils.isEmpty(email))
			{
	        estring =  getString(R.string.error_field_required);
	        fgcspan = new ForegroundColorSpan(Color.RED);
	        ssbuilder = new SpannableStringBuilder(estring);
	        // The red span covers the whole message, from 0 to its length, so all of the error
	        // text shows in red.
	        ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			emailEditText.setError(ssbuilder);
			focusView = emailEditText;
			cancel = true;
			}
		else if(!Pattern.matches(getString(R.string.regex_email), email))
			{
	        estring =  getString(R.string.error_invalid_email);
	        fgcspan = new ForegroundColorSpan(Color.RED);
	        ssbuilder = new SpannableStringBuilder(estring);
	        ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			emailEditText.setError(ssbuilder);
			focusView = emailEditText;
			cancel = true;
			}
		
		if (cancel)
			{
			// There was an error; focus the first form field with an error.
			focusView.requestFocus();
			}
		else
			{
			// Reached only when both checks passed; the keyboard is hidden before the request
			// starts.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
					
			params.add(new BasicNameValuePair("email",email));
			params.add(new BasicNameValuePair("domain","www.sample-domain.example"));
			params.add(new BasicNameValuePair("partner_id","20"));
			params.add(new BasicNameValuePair("function","send_password_reset"));
			// The activity fills both constructor arguments; as an ObserverIfc, its update method
			// handles the server reply.
			HttpRequestProcessor requestProcessor = new HttpRequestProcessor(params,this,
					this);
			requestProcessor.setMessage(getString(R.string.msg_please_wait));
			requestProcessor.execute(CommContants.getForgotPasswordUrl());
			}
	}

	/* (non-Javadoc)
	 * @see com.iqvis.type.ObserverIfc#update(java.lang.String, java.lang.String)
	 */
	@Override
	public void update(String className, String response) {
		// An empty reply shows nothing; any other reply containing the substring OK counts as
		// success, and every other reply shows the retry message.
		if(!response.equals(""))
		{
			if(response.contains("OK"))
			{
					showToast("Es wurde ein Email an " + email + ". gesendet. Bitte überprüfen Sie Ihren Posteingang.");
					gotoLoginScreen();
				
			}
			else
			{
				showToast("Anforderung kann nicht bearbeitet werden. Bitte probieren Sie es erneut.");
			}
		}
	}

	/**
	 * Show Toast.
	 *
	 * @param msg the msg
	 */
	public void showToast(String msg)
	{
		// Builds a toast from the custom layout_toast view, centred vertically and shown for the
		// long duration.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.layout_toast,(ViewGroup)findViewById(R.id.toast_main_layout));
		// set a message
		TextView text = (TextView) layout.findViewById(R.id.textView1);
		text.setText(msg);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
	
	private void gotoLoginScreen()
	{
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack once MainActivity has been started.
		finish();
	}
}
