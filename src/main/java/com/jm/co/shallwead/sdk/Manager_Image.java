/*
 * Turns images bundled as class-path resources into BitmapDrawables, cached one per path for the
 * life of the process under the class lock. Callers always get a new drawable that shares the
 * cached bitmap.
 */
package com.jm.co.shallwead.sdk;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jm.co.shallwead.sdk.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/** Images packed with the SDK as class-path resources, each loaded once. */
final class Manager_Image {
	private static final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();

	static synchronized Drawable acquire_AssetDrawable(View view, String path) {
		Drawable drawable = cache.get(path);
		if (drawable == null) {
			// The path is resolved as a class-path resource of this class's own loader.
			InputStream in = Manager_Image.class.getClassLoader().getResourceAsStream(path);
			drawable = new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(in));
			try {
				in.close();
			} catch (IOException e) {
				Logger.error(e);
			}
			cache.put(path, drawable);
		}
		// Each caller gets its own drawable over the shared bitmap.
		return drawable.getConstantState().newDrawable(view.getResources());
	}
}
