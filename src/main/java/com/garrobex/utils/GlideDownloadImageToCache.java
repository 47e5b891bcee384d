/*
 * Background task that pulls images into Glide's cache from the first set of URLs passed to
 * execute. It shows a toast before starting and one with the count afterwards. Null entries and
 * strings that do not match Patterns.WEB_URL are skipped.
 */
package com.garrobex.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Patterns;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garrobex.mobileattendance.MainActivity;

import java.util.Set;
import java.util.concurrent.ExecutionException;

public class GlideDownloadImageToCache extends AsyncTask<Set<String>, Void, Long>{

	Context ctx;
	public interface onDownloadImageGlideResult {
		public void onDownloadedResult(boolean bRes, long lDownloadedFiles);
		public void onDownloadStarted(boolean bRes, String url);
	}
	onDownloadImageGlideResult listener;

	/**
	 * getApplicationContext is stored instead of the given context, so the task holds only the
	 * application-wide context for Glide and the toasts.
	 */
	public GlideDownloadImageToCache(Context context) {
		// keep the application context
		ctx = context.getApplicationContext();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		Toast.makeText(ctx, "Downloading...", Toast.LENGTH_LONG).show();
	}

	@Override
	protected Long doInBackground(Set<String>... params) {
		
		MainActivity.gLogger.putt("GlideDownloadImageToCache.doInBackground\n");
		
		long downloadedcount = 0;
	
		if(params!=null && params.length>0){
			Set<String> urls = params[0];
			for(String url : urls){
				if(url != null){
					// Use Android's Patterns class to validate URL
					boolean isValid = Patterns.WEB_URL.matcher(url).matches();
					if(isValid){
						try {
							MainActivity.gLogger.putt("GlideDownloadImageToCache.doInBackground try %s\n", url);
							// get() blocks this worker thread until the image is cached or fails.
							// Interrupted and failed downloads are caught and printed, so the
							// count only grows for successful ones.
							Glide.with(ctx).downloadOnly().load(url).submit(500, 500).get();
							downloadedcount += 1;
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						} 
					}//end if
				}
			}//end for
		}
		return downloadedcount;
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// The value is the boxed count from doInBackground, so zero valid or successful URLs lead
		// to the "No photo" toast.
		if(result > 0 ){
			Toast.makeText(ctx, "Downloaded "+result+" photo", Toast.LENGTH_LONG).show();
		}
		else{
			Toast.makeText(ctx, "No photo to download", Toast.LENGTH_LONG).show();
		}
	}
}
