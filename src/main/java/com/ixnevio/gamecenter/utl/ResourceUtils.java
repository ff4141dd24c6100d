/*
 * Each public getter fixes one resource type and passes the name on to getIdentifier. getString
 * then loads the text for the id it finds.
 */
package com.ixnevio.gamecenter.utl;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so the SDK needs no R class of its own.
 * An unknown name gives 0.
 */
public class ResourceUtils {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static String getString(Context context, String name) {
        // For an unknown name the id is 0, and Context.getString(0) throws
        // Resources.NotFoundException rather than returning a value.
        return context.getString(getStringId(context, name));
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Lookups use the running app's package name, so the resources must be part of the app
        // that hosts the SDK.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
