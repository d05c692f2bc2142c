package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Stand-in for the host, on the test class path only: Robolectric's WallpaperManager shadow names
 * this API 36 class, which android-all 15 lacks.
 */
public final class WallpaperDescription {

    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
