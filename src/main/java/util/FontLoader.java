/*
 * Creates a new Typeface from an asset path on every call, with nothing cached; a missing asset
 * throws.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads a typeface from the app's assets.
 */
public class FontLoader {

    public static Typeface load(String path, Context context) {
        return Typeface.createFromAsset(context.getAssets(), path);
    }
}
