/*
 * sendFile builds a Sender on the calling thread, and its constructor shows the progress bar at
 * once, so sendFile must run on the main thread. execute then runs doInBackground off that thread
 * and onPostExecute back on it, which hides the bar and shows the Toast. The file is streamed as
 * the raw request body, and only a 2xx status counts as success.
 */
package com.welsazo.welsazo.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welsazo.welsazo.R;
import com.welsazo.welsazo.Shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the local database file to the server, for support. The result is shown in a Toast.
 */
public class SendDBFile
{
	/**
	 * Starts the upload in the background. With showDialog, the activity's progressbar is shown
	 * until it ends.
	 */
	public static void sendFile(Context context, boolean showDialog, Activity activity)
	{
		new Sender(context, showDialog, activity).execute();
	}

	private static class Sender extends AsyncTask<String, Void, Boolean>
	{
		private Context mContext;
		private ProgressBar progressBar;

		public Sender(Context context, boolean showDialog, Activity activity)
		{
			mContext = context;
			if (showDialog)
			{
				// With showDialog the activity must have a view with id progressbar; without
				// showDialog the activity is not used and may be null.
				progressBar = (ProgressBar) activity.findViewById(R.id.progressbar);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			HttpURLConnection conn = null;
			try
			{
				// This gives the path whether or not the database exists; a missing file makes
				// FileInputStream throw, and the task ends with false.
				File file = mContext.getDatabasePath("WelsaZo");

				conn = (HttpURLConnection) new URL(Shared.URL + "database/post").openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				// The length is fixed from the file size, so the body goes unchunked and must be
				// exactly that many bytes.
				conn.setFixedLengthStreamingMode((int) file.length());
				conn.setRequestProperty("Content-Type", "application/octet-stream");

				InputStream input = new FileInputStream(file);
				OutputStream output = conn.getOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = input.read(buf)) > 0)
					output.write(buf, 0, len);
				input.close();
				output.close();

				int status = conn.getResponseCode();
				return status >= 200 && status <= 299;
			}
			catch (Exception e)
			{
				return false;
			}
			finally
			{
				if (conn != null)
					conn.disconnect();
			}
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			Toast.makeText(mContext, success ? "Database sent" : "Error sending database", Toast.LENGTH_LONG).show();
		}
	}
}
