/*
 * A single file named "Image_DB" holding the Images table, at version 1.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.util.Images;

public class ImageDatabase extends Database{

	public ImageDatabase(Context context) {
		super(context, "Image_DB");
	}

	@Override
	protected int onUpgrade(int oldVersion, int newVersion) {
		return oldVersion;
	}

	@Override
	protected void onCreate() {
		execSQL(Images.getSqlCreateString());
	}

	@Override
	public int getVersion() {
		return 1;
	}
}
