/*
 * Static helpers that close streams without throwing and that store and load PNG bitmaps in the
 * app's private file area through Context.openFileOutput and openFileInput. Failures are logged
 * rather than thrown, so callers learn of them only through a false or null result.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();
	
	/**
	 * Accepts null, so it can sit in a finally block whose stream was never opened; a failing
	 * close is printed and swallowed.
	 */
	public static void closeInputStream(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void closeOutputStream(OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean writeBitmapToFile(Context context, String filename, Bitmap bitmap) {
		FileOutputStream outputStream = null;
		boolean success = false;
		
		try {
			// MODE_PRIVATE replaces any existing file of that name, and the file is readable only
			// by this app.
			outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			
			Log.d(TAG, "Finished writing bitmap to file: " + filename);
			success = true;
		} catch (Exception e) {
			Log.w(TAG, e);
		} finally {
			FileUtils.closeOutputStream(outputStream);
		}
		
		return success;
	}
	
	public static Bitmap readBitmapFromFile(Context context, String filename) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        FileInputStream inputStream = null;
		
		try {
			inputStream = context.openFileInput(filename);
			bitmap = BitmapFactory.decodeStream(inputStream);
			
			Log.d(TAG, "Finished reading bitmap from file: " + filename);
		} catch (FileNotFoundException e) {
			Log.w(TAG, e);
		} finally {
			FileUtils.closeInputStream(inputStream);
		}
		// Null when the file is missing or its data cannot be decoded.
		return bitmap;
	}
	
	public static void deleteFile(String filePath) {
		try {
			File oldImage = new File(filePath);
			// The result of delete is ignored, so a missing file is not reported.
			oldImage.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
