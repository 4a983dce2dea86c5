/*
 * Downloads an APK from a URL on a background thread and writes it to a fixed file in the external
 * download folder. It then starts a view activity that opens that file as a package. sThread is
 * set on the first call and is not reset in this class, so only the first update call in a process
 * starts a download.
 */
package com.cyridor.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateApk
{
	static Thread sThread = null;
	
	public static void update(Context ctx, String apk_url)
	{
		// Later calls see a non-null thread and return without doing anything.
		if (sThread == null)
		{
			WebUpdater u = new WebUpdater(ctx,apk_url);
			sThread = new Thread(u,"apk-update");
			sThread.start();
		}
	}

	static class WebUpdater implements Runnable 
	{
		public String mApkUrl;	
		Context mCtx;	
		DefaultHttpClient mHTTPClient = new DefaultHttpClient();
		                                
		public WebUpdater(Context ctx,String apk_url) 
		{
			mApkUrl = apk_url;
			mCtx = ctx;
		}
		                                                                                                                                                                                        
		public void run() 
		{		
			Update(mCtx,mApkUrl);
				
		}

		public void Update(Context context,String apk_url) 
		{
			try 
			{												
				String mDirPath = Environment.getExternalStorageDirectory()+ "/download/";
				File dirTmp = new File(mDirPath);
				// The mkdirs result is not checked; if the folder can't be made, the
				// FileOutputStream below throws IOException.
				dirTmp.mkdirs();
				File mFile=new File(dirTmp,"dispatch_app.apk");
				FileOutputStream f = new FileOutputStream(mFile);
				HttpGet only_file = new HttpGet(apk_url);
		        HttpResponse file = mHTTPClient.execute(only_file);
		        // Streams the response body straight into the file; consumeContent then releases
		        // the rest of the entity.
		        file.getEntity().writeTo(f); 
		        f.close();
		        file.getEntity().consumeContent();
		        // if the download successful, fire an intent
		        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
		        promptInstall.addFlags(268566532);
		        // Rebuilds the same path as mFile, so the intent points at the file just written.
		        String apkUri=Environment.getExternalStorageDirectory()+ "/download/dispatch_app.apk";
		        promptInstall.setDataAndType(Uri.fromFile(new File(apkUri)), "application/vnd.android.package-archive");
		        // Runs on the worker thread with the context given to update.
		        context.startActivity(promptInstall);
		    } 
		    catch (IOException e)
		    {
		    	// An IOException at any step ends the run here, and no installer is started.
		    	System.out.print(e);
		    }
		}		      
	}
}
