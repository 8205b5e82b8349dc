/*
 * Writes a bitmap as a PNG into the app's private file storage on a background thread.
 */
package com.brivavan.revisited.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.brivavan.revisited.util.FileUtils;

import java.io.FileOutputStream;

public class SaveBitmapTask extends AsyncTask<Void,Void,Void> {

    private Context context;
    private String fileName;
    private Bitmap bitmap;
    
	public SaveBitmapTask(Context ctx, String fileName, Bitmap bitmap) {
		this.context = ctx;
		this.fileName = fileName;
		this.bitmap = bitmap;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            Log.d("PatienceRevisited", "Saved "+fileName);
        }
        catch (Exception x) {
            Log.i("PatienceRevisited",x.getMessage());
        }
        finally {
        	// Runs whether or not opening the file succeeded.
        	FileUtils.closeQuietly(fos);
        }

        return null;
	}

}
