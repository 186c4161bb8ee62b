package com.pelrotia.app.grade5.math.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Background task that shows a progress dialog while it runs: onPreExecute calls the subclass's
 * onBeforeRun and then shows the dialog. On completion the dialog is dismissed before onResult
 * receives the result.
 */
public abstract class ProgressTask extends AsyncTask<Object, Object, Object> {

	private ProgressDialog progressDialog;
	private String message;
	/**
	 * False unless the three-argument constructor sets it; onPreExecute applies it to the dialog
	 * again.
	 */
	private boolean cancelable;
	
	protected Context context;
	
	public ProgressTask(Context context, String message, boolean cancelable) {
		this(context, message);
		progressDialog.setCancelable(cancelable);
		this.cancelable = cancelable;
	}
	
	public ProgressTask(Context context, String message) {
		progressDialog = new ProgressDialog(context);
		this.message = message;
		this.context = context;
	}


	protected abstract void onBeforeRun();
	
	protected abstract void onResult(Object result);
	
	@Override
	protected void onCancelled(Object result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if (progressDialog.isShowing()) {		
			progressDialog.dismiss();
		}
		
		onResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		onBeforeRun();
		
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		
		progressDialog.show();
	}
}
