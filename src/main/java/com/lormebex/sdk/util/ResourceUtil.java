/*
 * Resolves layouts, ids, drawables and strings by name at run time in the host app's package;
 * every lookup goes through get.
 */
package com.lormebex.sdk.util;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the app's package.
 */
public class ResourceUtil {
	/**
	 * getIdentifier returns 0 for a name it does not find: getString then throws, while the other
	 * lookups pass the 0 on to the caller.
	 */
	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayout(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getDrawable(Context context, String name) {
		return get(context, name, "drawable");
	}

	public static String getString(Context context, String name) {
		return context.getString(get(context, name, "string"));
	}
}
