/*
 * Sends one form POST in the background while a modal spinner shows: onPreExecute opens the dialog
 * with the text given to setMessage, doInBackground posts the parameters UTF-8 form-encoded to the
 * first URL passed to execute, and onPostExecute, back on the main thread, dismisses the dialog
 * and hands the body to the observer. Any I/O failure becomes "", so the observer gets one result
 * either way.
 */
package com.iqvis.post;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.iqvis.type.ObserverIfc;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Posts form parameters to a URL while a progress dialog shows, and hands the
 * answer's body to an observer ("" when the request fails).
 */
public class HttpRequestProcessor extends AsyncTask<String, Void, String>
	{
	private final List<NameValuePair> params;
	private final Context context;
	private final ObserverIfc observer;
	private String message = "";
	private ProgressDialog progressDialog;

	public HttpRequestProcessor(List<NameValuePair> params, Context context, ObserverIfc observer)
		{
		this.params = params;
		this.context = context;
		this.observer = observer;
		}

	public void setMessage(String message)
		{
		this.message = message;
		}

	@Override
	protected void onPreExecute()
		{
		progressDialog = ProgressDialog.show(context, "", message, true);
		}

	@Override
	protected String doInBackground(String... urls)
		{
		try
			{
			HttpPost post = new HttpPost(urls[0]);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// A status of 300 or more makes BasicResponseHandler throw HttpResponseException,
			// which is an IOException, so that case also ends as "".
			return new DefaultHttpClient().execute(post, new BasicResponseHandler());
			}
		catch (IOException e)
			{
			e.printStackTrace();
			return "";
			}
		}

	@Override
	protected void onPostExecute(String response)
		{
		progressDialog.dismiss();
		observer.update(getClass().getName(), response);
		}
	}
