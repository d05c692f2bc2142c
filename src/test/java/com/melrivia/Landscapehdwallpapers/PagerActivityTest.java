/*
 * Drives PagerActivity through the wallpaper screen's actions: opening at a position, the previous
 * and next buttons, recolouring, saving to the gallery, setting the wallpaper and sharing. open
 * builds the activity through its full start-up with a Position extra, and the tests read the
 * pager's state back through its MyZoomablePagerAdapter. Each click is followed by running the
 * main looper ahead, so work the activity posted has run before the asserts.
 */
package com.melrivia.Landscapehdwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.melrivia.Landscapehdwallpapers.zoomablePager.JazzyViewPager;
import com.melrivia.Landscapehdwallpapers.zoomablePager.MyZoomablePagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * Browse, previous / next, recolour, save, set as wallpaper and share.
 */
public class PagerActivityTest extends AppTestBase {

    /**
     * Position counts from one: open(2) shows the page at index 1. MyAdControllerTest and AppStart
     * open the screen through here too.
     */
    static PagerActivity open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagerActivity.class).putExtra("Position", position);
        return Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
    }

    private static MyZoomablePagerAdapter adapterOf(PagerActivity activity) {
        return (MyZoomablePagerAdapter) ((JazzyViewPager) activity.findViewById(R.id.pager)).getAdapter();
    }

    /**
     * Runs the main looper 300 ms ahead after the click, so whatever the click posted within that
     * time has run before the checks.
     */
    private static void click(PagerActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void opensAtTheGivenPositionCountedFromOne() {
        PagerActivity activity = open(2);

        // The title is the app name, and the action bar shows the up arrow that the home item uses
        // to leave.
        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        JazzyViewPager pager = activity.findViewById(R.id.pager);
        // The assets hold three wallpapers, so the count is 3 and position 2 is index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, adapterOf(activity).getCurrentPosition());
        // The visible page really was decoded into a bitmap rather than left empty.
        assertTrue(adapterOf(activity).mCurrentPhotoView.getDrawable() instanceof BitmapDrawable);
        // CubeOut turns the neighbouring pages away like the faces of a cube
        assertEquals(3, pager.getChildCount());
        // All three pages are attached; rotation is 90 times the page's offset, so the current one
        // sits at 0 and its neighbours at offsets of -1 and 1 are turned 90 degrees.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            assertEquals(page == adapterOf(activity).mCurrentPhotoView ? 0f : 90f, Math.abs(page.getRotationY()), 0.01f);
        }
    }

    @Test
    public void nextAndPrevStepOnePageAndPrevStaysOnTheFirst() {
        // From index 1, next reaches 2; two prevs reach 0 and a third stays there, as the pager
        // goes no lower than the first page.
        PagerActivity activity = open(2);
        click(activity, R.id.nextButton);
        assertEquals(2, adapterOf(activity).getCurrentPosition());
        click(activity, R.id.prevButton);
        click(activity, R.id.prevButton);
        assertEquals(0, adapterOf(activity).getCurrentPosition());
        click(activity, R.id.prevButton);
        assertEquals(0, adapterOf(activity).getCurrentPosition());
        // The recorded view is the one actually in the pager, not one left over from an earlier
        // page.
        assertSame(activity.findViewById(R.id.pager), adapterOf(activity).mCurrentPhotoView.getParent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colorButtonTintsThePhotoAndItsCopies() {
        PagerActivity activity = open(2);
        // getCurrentBitmap(false) gives the bitmap as shown; its centre pixel is the reference for
        // the tint.
        Bitmap shown = activity.getCurrentBitmap(false);
        int center = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);

        click(activity, R.id.colorButton);

        // The filter is kept statically on PagerActivity and is the very one set on the visible
        // PhotoView.
        assertNotNull(PagerActivity.currentlyAppliedColorFilter);
        assertSame(PagerActivity.currentlyAppliedColorFilter, adapterOf(activity).mCurrentPhotoView.getColorFilter());
        // A copy made with true has the filter drawn in, so its centre differs, while the shown
        // bitmap is unchanged: the tint sits on the view, not in the pixels.
        Bitmap copy = activity.getCurrentBitmap(true);
        assertNotEquals(center, copy.getPixel(copy.getWidth() / 2, copy.getHeight() / 2));
        assertEquals(center, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void saveButtonStoresTheImageInMediaStore() {
        PagerActivity activity = open(1);
        // Saving inserts into the external images table and confirms with a toast.
        click(activity, R.id.saveToGalleryButton);

        assertEquals("Image Saved to Gallery", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void wallpaperButtonSetsTheTintedCopy() {
        PagerActivity activity = open(3);
        click(activity, R.id.wallpaperButton);

        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
        // The wallpaper is read back from the system slot: an RGB_565 copy as wide as the shown
        // bitmap.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(Bitmap.Config.RGB_565, wallpaper.getConfig());
        assertEquals(activity.getCurrentBitmap(false).getWidth(), wallpaper.getWidth());
    }

    @Test
    public void shareSendsTheStoredImageOnlyWithStoragePermission() {
        // Without storage permission, share only asks for it, asking for that one permission.
        PagerActivity activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.share);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // the permission request is all that started
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Nothing was started after the permission request, so no chooser came with it.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once granted, share stores the image and sends it as ACTION_SEND of type image/jpeg,
        // wrapped in a chooser.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.share);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri lies under the external images table, so what is shared is the stored
        // copy.
        assertTrue(stream.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void shareSendsNothingWhenTheGalleryCannotStoreTheImage() {
        // Permission is granted up front so share goes straight to storing the image.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PagerActivity activity = open(1);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // the first insert gets id 1; failing to write it makes insertImage return null
        resolver.registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> {
            throw new IllegalStateException("storage unavailable");
        });

        shadowOf(activity).clickMenuItem(R.id.share);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // With no stored image, no chooser or other activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
