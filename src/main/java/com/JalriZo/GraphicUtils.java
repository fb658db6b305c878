/*
 * Two thin bitmap helpers: one decodes a drawable resource through the context's resources, and
 * the other scales a bitmap with filtering to an exact pixel size without keeping its aspect
 * ratio.
 */
package com.JalriZo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GraphicUtils {

	/**
	 * Decodes a drawable resource. Returns null if it cannot be decoded.
	 */
	public static Bitmap load(int drawableId, Context context) {
		return BitmapFactory.decodeResource(context.getResources(), drawableId);
	}


	/**
	 * Returns a new, filtered copy of bitmap at width x height pixels.
	 */
	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

}
