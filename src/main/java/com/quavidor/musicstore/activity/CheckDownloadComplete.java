/*
 * Reacts to DownloadManager completion broadcasts by looking up the finished download by id. When
 * it succeeded, it takes the file name from the end of its local URI and asks the media scanner to
 * index a file of that name in the public Downloads directory.
 */
package com.quavidor.musicstore.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class CheckDownloadComplete extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// Defaults to 0 when the extra is missing; the query below then filters on that
				// id.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
			
				DownloadManager dm = (DownloadManager) context.getSystemService(

				   Context.DOWNLOAD_SERVICE);
			
				Cursor c = dm.query(query);
				// The cursor is closed in the finally block whether or not a row is found.
				try {
			
				// moveToFirst is false when no download matches the id, so nothing happens.
				if (c.moveToFirst()  && c.getCount() >0) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status = c.getInt(columnIndex);
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						
						String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

						File f = new File(Environment.getDataDirectory()+"/Temp");
						File sd = new File(Environment.getDataDirectory()+"/MusicStore");
						String[] extractUrl=uri.split("/");
						if(extractUrl!=null && extractUrl.length>0){
							moveFile(f+"/", extractUrl[extractUrl.length-1], sd+"/",context);
						}
						
					} else {
						c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
					}
				}
				} finally {
					c.close();
				}
			}
			
	}

	// Only asks the media scanner to index the downloaded file; nothing is moved.
	private void moveFile(String inputPath, String inputFile, String outputPath, Context context) {
			
			Intent fileDse = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			
			// Uri.decode turns escapes such as "%20" back into spaces so the path matches the
			// stored file name.
			fileDse.setData(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),Uri.decode(inputFile))));
			context.sendBroadcast(fileDse);
	}
}
