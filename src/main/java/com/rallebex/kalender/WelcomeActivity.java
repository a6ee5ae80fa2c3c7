/*
 * Hosts a WebView that shows the service's pages for the stored user and logs that user into the
 * site. A boolean preference picks the path on each creation: while it is true (its default, and
 * the value set again at logout) the credentials are posted straight into the WebView and the flag
 * is cleared; otherwise doLogin checks them with an HTTP request first, with this activity as the
 * observer. update sends the user back to MainActivity with a toast for each known error marker,
 * and otherwise repeats the WebView post. gotoLoginScreen, reached from those errors or from the
 * logout URL, empties the stored user and sets the flag again.
 */
package com.rallebex.kalender;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class WelcomeActivity extends Activity implements ObserverIfc
{
    /**
     * Callback from the WebView's file chooser; kept until onActivityResult delivers the picked
     * file, then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    private WebView mWebView;
    private final static int FILECHOOSER_RESULTCODE = 1;
    
    /**
     * Name of the preference flag, not its value.
     */
    private String callWebViewAuthentication = "callWebViewAuthentication";
    public String userAgent;
    
    private ProgressDialog progressDialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        
        // Appends " Mobile" to the system agent; onProgressChanged applies it again on every
        // progress step.
        userAgent =  System.getProperty("http.agent") + " Mobile";
        
        // Accepts cookies and keeps them in sync, so cookies set by the login post stay with the
        // WebView.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        
        // A new activity instance starts with mWebView null, so this setup runs on every creation,
        // including clearing the cache and form data.
        if (mWebView == null)
        {
			mWebView = (WebView) findViewById(R.id.webView1);
			mWebView.getSettings().setUserAgentString(userAgent);
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			mWebView.getSettings().setPluginsEnabled(true);
			mWebView.setWebViewClient(new myWebClient());
			mWebView.clearCache(true);
			mWebView.clearFormData();		
			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
				    view.getSettings().setUserAgentString(userAgent);
				    // Any value below 100 shows the dialog, and showProgressDialog builds it only
				    // once, so repeated steps never stack dialogs; 100 hides it.
				    if (progress < 100) {
				    	showProgressDialog();
		            }
		            if (progress == 100) {
		            	hideProgressDialog();
		            }
			    }

				// Hidden file chooser callbacks called by the WebView
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					// Each overload stores the callback for onActivityResult and opens a system
					// chooser; this one requests images.
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					WelcomeActivity.this.startActivityForResult(
							Intent.createChooser(i, "File Chooser"),
							FILECHOOSER_RESULTCODE);
				}
				
				// This form requests any type and does not use acceptType.
				public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					WelcomeActivity.this.startActivityForResult(
							Intent.createChooser(i, "File Browser"),
							FILECHOOSER_RESULTCODE);
				}
				
				// Requests images again; acceptType and capture are not used.
				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					WelcomeActivity.this.startActivityForResult(
							Intent.createChooser(i, "File Chooser"),
							FILECHOOSER_RESULTCODE);
				}
			});
		}
        
		// Restores the WebView's saved state when a bundle is passed in.
		if (savedInstanceState != null)
		{
			mWebView.restoreState(savedInstanceState);
		}
		
		// Reads true when the flag was never written; it is cleared before posting, so a later
		// creation takes the doLogin path.
		if (Preferences.ReadBoolean(this, callWebViewAuthentication, true))
		{
			Preferences.WriteBoolean(this, callWebViewAuthentication, false);

			AuthenticateOnWebView();
		}
		else
		{	
			hideProgressDialog();
			doLogin();

		}
	
    }
    
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		// Dismisses the dialog before the window goes away.
		hideProgressDialog();
		super.onDestroy();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override    
    protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
        if(requestCode == FILECHOOSER_RESULTCODE) {
            // Ignores results when no chooser callback is waiting.
            if (null == mUploadMessage) return;
            // A cancelled pick or a missing intent delivers null, so the WebView gets no file; the
            // callback is then cleared so it fires only once.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
    
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back walks the WebView history first and falls through to the default only when there is
		// no page to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
		{
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    public void showProgressDialog() 
    {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.msg_loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
    
    public void hideProgressDialog() 
    {
		// The reference is reset only after a visible dialog is dismissed, so the next show builds
		// a new one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
    }
    
    public void gotoLoginScreen()
    {
        // Clears the stored user and sets the direct-post flag again before leaving.
        clearUserFromPreferences();

        Intent loginIntent = new Intent(this, MainActivity.class);
        startActivity(loginIntent);
        finish();
    }

    public class myWebClient extends WebViewClient
    {       
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// A URL ending with the logout controller name ends the session in the app; every
			// other link loads in the same WebView, and returning true means the app has handled
			// the navigation.
			if (url.endsWith(CommContants.getlogoutControllerName()))
			{
				view.clearCache(true);
				gotoLoginScreen();				
			}
			else
				view.loadUrl(url);

			return true;
		}
    }
    
    /**
     * A missing or empty stored user makes the getters throw JSONException, and then no request is
     * sent.
     */
    public void doLogin()
    {
        try
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", getUserEmail()));
            params.add(new BasicNameValuePair("pass", getUserPassword()));
            params.add(new BasicNameValuePair("user_type", "traditional"));
            HttpRequestProcessor requestProcessor = new HttpRequestProcessor(params, WelcomeActivity.this, this);
            requestProcessor.setMessage(getString(R.string.msg_please_wait));
            requestProcessor.execute(CommContants.getLoginUrl());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
 
    @Override
    public void update(String className, String response)
    {
    	// An empty response does nothing: no toast, no navigation and no web login.
    	if (!response.equals(""))
    	{
        	// Markers are tested in order by substring, so the first match wins; any other
        	// non-empty reply counts as success and the credentials are posted into the WebView.
        	if (response.contains(ConstStrings.Error_1))
        	{
        		showToast(ConstStrings.Error_Msg_1);
        		gotoLoginScreen();
        	}
        	else if (response.contains(ConstStrings.Error_2))
        	{
        		showToast(ConstStrings.Error_Msg_2);
        		gotoLoginScreen();
        	}
        	else if (response.contains(ConstStrings.Error_3))
        	{
        		showToast(ConstStrings.Error_Msg_3);
        		gotoLoginScreen();
        	}
        	else if (response.contains(ConstStrings.Error_4))
        	{
        		showToast(ConstStrings.Error_Msg_4);
        		gotoLoginScreen();
        	}
        	else if (response.contains(ConstStrings.Error_5))
        	{
        		showToast(ConstStrings.Error_Msg_5);
        		gotoLoginScreen();
        	}
        	else if (response.contains(ConstStrings.Error_6))
        	{
        		showToast(ConstStrings.Error_Msg_6);
        		gotoLoginScreen();
        	}
    		else
    			AuthenticateOnWebView();
    	}
    }
    
    public void clearUserFromPreferences()
    {
        Preferences.Write(this, PreferencesConstants.USER_LOGGEDIN_KEY, "");
        Preferences.WriteBoolean(this, callWebViewAuthentication, true);
    }

    private String getUserEmail() throws JSONException
    {
        // Parses the whole stored entry on each call; the empty string left by
        // clearUserFromPreferences makes the JSONObject constructor throw.
        JSONObject user = new JSONObject(Preferences.Read(this, PreferencesConstants.USER_LOGGEDIN_KEY));
        return user.get(PreferencesConstants.JSON_USER_EMAIL).toString();
    }

    private String getUserPassword() throws JSONException
    {
        JSONObject user = new JSONObject(Preferences.Read(this, PreferencesConstants.USER_LOGGEDIN_KEY));
        return user.get(PreferencesConstants.JSON_USER_PASSWORD).toString();
    }

    public void verifyHtml()
	{

	}

	public void AuthenticateOnWebView()
    {
    	try 
    	{
    		String postData = "email="+ Uri.encode(getUserEmail()) + "&pass="+ Uri.encode(getUserPassword())+ "&user_type=traditional";
			mWebView.postUrl(CommContants.getLoginUrl(), EncodingUtils.getBytes(postData, "BASE64"));
		} 
    	catch (JSONException e) 
    	{
			e.printStackTrace();
		}
    }
    
    /**
     * Shows a long toast with a custom layout, centred vertically on the screen.
     */
    public void showToast(String msg)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_toast,
                                       (ViewGroup) findViewById(R.id.toast_main_layout));
        TextView text=(TextView)layout.findViewById(R.id.textView1);
        text.setText(msg);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();        
	}
}
