/*
 * Runs the login screen. It checks an email and password and sends them to the login URL through
 * HttpRequestProcessor. If the reply matches none of six known error markers, it stores the
 * credentials as JSON in preferences and opens WelcomeActivity. onResume reads that same
 * preference entry, so a stored login skips this screen on later starts. Click handlers switch to
 * sign-up, open the forgot-password screen, submit the form, or flip the password field between
 * masked and plain text. The email and password fields carry the typed values from doLogin to the
 * asynchronous update callback.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iqvis.post.CommContants;
import com.iqvis.post.HttpRequestProcessor;
import com.iqvis.preferences.Preferences;
import com.iqvis.preferences.PreferencesConstants;
import com.iqvis.type.ObserverIfc;
import com.iqvis.util.ConstStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used for login screen.
 */
public class MainActivity extends Activity implements ObserverIfc
	{

	EditText emailEditText,passwordEditText;
	private String email;
	private String password;
	/**
	 * Starts false; each tap on the key image flips this flag, the field's transformation and the
	 * icon together.
	 */
	boolean showPassword = false;
	private ScrollView mScrollView;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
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
		passwordEditText = (EditText) findViewById(R.id.editText2);
		mScrollView =  (ScrollView) findViewById(R.id.scrollView1);
		
		final RelativeLayout view = (RelativeLayout) findViewById(R.id.login_main_layout);
		// Scroll the form up when the soft keyboard takes more than a third of the screen
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				RelativeLayout view = (RelativeLayout) findViewById(R.id.login_main_layout);
				// The root view spans the window while the login layout shrinks under the
				// keyboard; for a root of 1200 pixels and a layout of 700, the difference of 500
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
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
		{
		super.onResume();
		// A non-empty value under USER_LOGGEDIN_KEY is the JSON that update writes after a
		// successful login, so the user goes straight to the welcome screen and this activity
		// finishes.
		if(!Preferences.Read(this, PreferencesConstants.USER_LOGGEDIN_KEY).equals("") )
			{
			gotoWelcomeView();
			}
		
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
		// old ones, so all three fields must be bound again or they would refer to views no longer
		// shown.
		if(getResources().getBoolean(R.bool.lanscape_only))
			{
			setContentView(R.layout.activity_main);
			emailEditText = (EditText) findViewById(R.id.editText1);
			passwordEditText = (EditText) findViewById(R.id.editText2);
			mScrollView =  (ScrollView) findViewById(R.id.scrollView1);
			}
		}
	

	/**
	 * Signup.
	 *
	 * @param v the v
	 */
	public void doSignup(View v)
		{
			Intent intent = new Intent(this, SignUpActivity.class);
			startActivity(intent);
			// The login screen is finished, so pressing back from sign-up does not return here.
			finish();
		}
	
	/**
	 * View onclick.
	 *
	 * @param view the view
	 */
	public void viewOnclick(View view)
		{
		// One handler serves two views, told apart by id: button1 submits the form and imageView2
		// toggles how the password is displayed.
		if(view.getId() == R.id.button1)
			{
			doLogin();
			}
		else if(view.getId() == R.id.imageView2)
			{
			if (!showPassword)
				{
				((ImageView)view).setImageResource(R.drawable.btn_key_l);
			    // With the flag false, a tap masks the password with PasswordTransformationMethod
			    // and shows the btn_key_l icon; the next tap shows plain text with btn_key_p.
			    // Moving the selection to the end keeps the cursor after the last character once
			    // the text is redrawn.
			    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordEditText.setSelection(passwordEditText.getText().length());
				showPassword = true;
				} 
			else
			{
				((ImageView)view).setImageResource(R.drawable.btn_key_p);
				passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordEditText.setSelection(passwordEditText.getText().length());
			showPassword = false;
			}
		} }
	
	/**
	 * Do login.
	 */
	public void doLogin()
		{
		final String estring;
		final ForegroundColorSpan fgcspan;
		final SpannableStringBuilder ssbuilder;
		View focusView = null;
		boolean cancel = false;

		email = emailEditText.getText().toString();
		password = passwordEditText.getText().toString();
		
		// An else-if chain checks for an empty email, then an email not matching regex_email, then
		// an empty password; only the first failure gets an error message and focus.
		if (TextUtils.isEmpty(email))
			{
	        estring =  getString(R.string.error_field_required);
	        fgcspan = new ForegroundColorSpan(Color.RED);
	        ssbuilder = new SpannableStringBuilder(estring);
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
		else if (TextUtils.isEmpty(password))
			{
	        estring =  getString(R.string.error_field_required);
	        fgcspan = new ForegroundColorSpan(Color.RED);
	        ssbuilder = new SpannableStringBuilder(estring);
	        ssbuilder.setSpan(fgcspan, 0, estring.length(), 0);
			passwordEditText.setError(ssbuilder);
			focusView = passwordEditText;
			cancel = true;
			}
		
		if (cancel)
			{
			// There was an error; focus the first form field with an error.
			focusView.requestFocus();
			}
		else
			{
			// Reached only when all three checks passed; the keyboard is hidden before the request
			// starts.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
					
			params.add(new BasicNameValuePair("email",email));
			params.add(new BasicNameValuePair("pass",password));
			// A fixed user_type of traditional is sent alongside the typed email and pass values.
			params.add(new BasicNameValuePair("user_type","traditional"));
			HttpRequestProcessor requestProcessor = new HttpRequestProcessor(params,this,
					this);
			requestProcessor.setMessage(getString(R.string.msg_please_wait));
			requestProcessor.execute(CommContants.getLoginUrl());
			}
		}
	
	/**
	 * Show toast.
	 *
	 * @param msg the msg
	 */
	public void showToast(String msg)
	{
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

	/* (non-Javadoc)
	 * @see com.iqvis.type.ObserverIfc#update(java.lang.String, java.lang.String)
	 */
	@Override
	public void update(String className, String response) {
		// An empty reply does nothing. The markers are tested as substrings in order from Error_1
		// to Error_6, and the first one found picks its message; any other reply counts as a
		// successful login.
		if(!response.equals(""))
		{
			if(response.contains(ConstStrings.Error_1))
			{
				showToast(ConstStrings.Error_Msg_1);
			}
			else if(response.contains(ConstStrings.Error_2))
			{
				showToast(ConstStrings.Error_Msg_2);
			}
			else if(response.contains(ConstStrings.Error_3))
			{
				showToast(ConstStrings.Error_Msg_3);
			}
			else if(response.contains(ConstStrings.Error_4))
			{
				showToast(ConstStrings.Error_Msg_4);
			}
			else if(response.contains(ConstStrings.Error_5))
			{
				showToast(ConstStrings.Error_Msg_5);
			}
			else if(response.contains(ConstStrings.Error_6))
			{
				showToast(ConstStrings.Error_Msg_6);
			}
			else
			{
				try
					{
					// This stored value is what onResume checks on later starts; if building the
					// JSON throws, nothing is stored and the exception message is shown instead.
					Preferences.Write(this, PreferencesConstants.USER_LOGGEDIN_KEY,convertToJson(email, password));
					gotoWelcomeView();
					} catch (JSONException e)
					{
					e.printStackTrace();
					showToast("Fehler: "+e.getMessage());
					}
			}
		}
	}
	
	/**
	 * Goto welcome view.
	 */
	public void gotoWelcomeView()
		{
		Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
		startActivity(welcomeIntent);
		// Finishing stops the back button from returning to the login form.
		finish();
		}
	
	/**
	 * Handles the forgot password click, starts the Forgot password activity.
	 *
	 * @param v the View sending the click event
	 */
	public void handleForgotPassword(View v) {
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		// This activity is not finished, so pressing back on the forgot-password screen returns to
		// this login form.
		startActivity(intent);
	}

	/**
	 * Builds a JSON string holding the login credentials.
	 *
	 * @param email the email
	 * @param pass the password
	 * @return the JSON string
	 * @throws JSONException if the JSON object cannot be built
	 */
	public String convertToJson(String email,String pass) throws JSONException
		{
		JSONObject user = new JSONObject();
		user.put("email",email);
		user.put("password",pass);
		return user.toString();
		}
	
	
	}
