package com.melredor.sdk.utils;

import android.content.Context;

public class ResourceHelper {

	/**
	 * "R.string.name" gives the id of that resource in the app's package, or 0 when there is none.
	 */
	public static int getIdentifier(Context context, String name) {
		// The name must have three dot-separated parts. Fewer parts throw
		// ArrayIndexOutOfBoundsException.
		String[] parts = name.split("\\.");
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}
}
