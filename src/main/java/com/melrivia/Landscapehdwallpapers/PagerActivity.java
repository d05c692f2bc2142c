/*
 * Shows the wallpapers in a swiping pager that opens at the 1-based "Position" extra, and lets the
 * user step between pages, tint the current image with a random hue, save it, set it as the
 * wallpaper or share it. Every image action reads the adapter's current photo view and draws a
 * copy through the static color filter, so what is saved matches what is on screen. Ads are
 * handled by MyAdController, which gets each lifecycle call. An interstitial is armed in onCreate
 * from a launch count kept in private preferences, and offered on back or home before the activity
 * closes.
 */
package com.melrivia.Landscapehdwallpapers;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melrivia.Landscapehdwallpapers.Utils.ColorFilterGenerator;
import com.melrivia.Landscapehdwallpapers.Utils.MediaImages;
import com.melrivia.Landscapehdwallpapers.zoomablePager.JazzyViewPager;
import com.melrivia.Landscapehdwallpapers.zoomablePager.MyZoomablePagerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

public class PagerActivity extends FragmentActivity {

    private static final String clickCountKey = "ClickCount";
    /**
     * Holds the launch count between prepareInterstitial and showInterstitial; -1 means no count
     * is stored yet, and the stored value is reloaded on every onCreate.
     */
    private static long savedClickCount = -1;

    private MyZoomablePagerAdapter adapter;
    private JazzyViewPager pager;
    private SharedPreferences prefs;

    Button nextButton, prevButton, saveToGalleryButton, setAsWallpaperButton, colorButton;
    public RelativeLayout myToolbar;
    String baseAddress, appName;
    int initialWallpaperNumber = 1;

    /**
     * Animation *
     */
    Animation animTranslate, animAlpha, animScale, animRotate, animRotateForEver;

    /**
     * Static, so it outlives a single activity; onCreate resets it to null, and a null filter
     * leaves getCurrentBitmap's copy with the original colors.
     */
    public static ColorFilter currentlyAppliedColorFilter;

    /**
     * AdNetwork Ads *
     */
    public MyAdController myAdController = null;

    Random random, randomSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        MyApplication myApplication = MyApplication.getInstance();
        // The count lives in a preferences file named after the package, opened through the
        // application context.
        prefs = myApplication.getSharedPreferences(myApplication.getPackageName(), Context.MODE_PRIVATE);

        //set the layout of this activity
        setContentView(R.layout.activity_pager);
        setupActionBar();
        setupButtonActions();

        //for color hue change
        random = randomSign = new Random();
        currentlyAppliedColorFilter = null;

        animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_translate);
        animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);

        animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
        animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        animRotateForEver = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_forever);


        //toolbar of this activity
        myToolbar = findViewById(R.id.myToolbar);

        // Needs the launching Intent to carry extras, or getExtras() returns null and this line
        // throws; the value is 1-based, so Position 3 opens page index 2.
        initialWallpaperNumber = getIntent().getExtras().getInt("Position");

        baseAddress = getResources().getString(R.string.base_address);
        appName = getResources().getString(R.string.app_name);
        setTitle(appName);

        adapter = new MyZoomablePagerAdapter(this, null, baseAddress);

        pager = findViewById(R.id.pager);
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        // Keeps one page built on each side of the current one, so the cube transition has a
        // neighbour to draw.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(adapter);

        // set current displayed image
        pager.setCurrentItem(initialWallpaperNumber - 1);

        // Must be created here because onResume, onPause and onDestroy all call it without a null
        // check.
        myAdController = new MyAdController(PagerActivity.this);
        RelativeLayout bannerLayout = findViewById(R.id.banner_layout);
        myAdController.displayBannerInLayout(bannerLayout);

        //get ad prepared
        prepareInterstitial();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the ads
        myAdController.onResume();
    }

    @Override
    public void onPause() {
        // Pause the ads
        myAdController.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // If the interstitial is shown, it takes this back press and the activity stays open; the
        // exit animation runs only when the activity really closes.
        boolean adShowed = showInterstitial();
        // Show the Interstitial if it's ready
        if (!adShowed) {
            super.onBackPressed();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
    }

    @Override
    protected void onDestroy() {
        // Release the ads prior to destruction
        myAdController.onDestroy();
        super.onDestroy();
    }

    /**
     * should show interstitial or not status holder *
     */
    private boolean should_Show_Interstitial = false;

    /**
     * Trace from a fresh install: the first call finds no value, writes 1, then increments -1 to 0
     * and stores 0. Later calls store 1 and then 2. The fourth call reads 2, arms the ad and
     * stores 3. The flag is per instance and starts false, so each opening decides again.
     */
    public void prepareInterstitial() {
        //get saved click count so far
        savedClickCount = prefs.getLong(clickCountKey, -1);

        if (savedClickCount == -1) {
            prefs.edit().putLong(clickCountKey, 1).apply();

        } else if (savedClickCount >= 2) {
            should_Show_Interstitial = true; // show the interstitial once the click count reaches two
        }

        savedClickCount++;
        prefs.edit().putLong(clickCountKey, savedClickCount).apply();

        if (should_Show_Interstitial) {
            //now prepare the interstitial, which can or cannot be shown somehow
            myAdController.prepareInterstitial();
        }
    }

    public boolean showInterstitial() {
        boolean adDisplayed = false;

        if (should_Show_Interstitial) {
            // The count goes back to 1 only when an ad really appeared; a failed show leaves the
            // flag set so a later back or home press tries again.
            adDisplayed = myAdController.showInterstitial();

            if (adDisplayed) {
                savedClickCount = 1;
                // After a reset to 1, the next opening reads 1 and stores 2, and the one after
                // that reads 2 and arms the ad again.
                prefs.edit().putLong(clickCountKey, savedClickCount).apply();
            }
        }
        return adDisplayed;
    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupButtonActions() {
        prevButton = findViewById(R.id.prevButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                //show the previous view
                pager.setCurrentItem(adapter.getCurrentPosition() - 1, true);
            }
        });

        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animScale);
                //show the next view
                pager.setCurrentItem(adapter.getCurrentPosition() + 1, true);
            }
        });

        saveToGalleryButton = findViewById(R.id.saveToGalleryButton);
        saveToGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(animRotate);
                // The save runs on the main thread, so posting it 250 ms later lets the loading
                // icon and the animation be drawn before the work blocks the UI.
                final Handler handler = new Handler();

                //show loading image
                v.setBackgroundResource(R.drawable.ic_loading);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //save it into gallery
                        saveCurrentImageToGallery();
                        //reset image
                        v.setBackgroundResource(R.drawable.ic_gallery);
                    }
                }, 250);
            }
        });

        colorButton = findViewById(R.id.colorButton);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animRotate);

                //change the color filter
                int hueStep = random.nextInt(17) + 1;
                // hueStep is 1..17, so the hue shift is a multiple of 10 from 10 to 170 with a
                // random sign, and never 0. For example, 5 with a sign roll below 5 gives -50.
                int hueShift = hueStep * 10 * ((randomSign.nextInt(10) < 5) ? -1 : 1);
                // Keeping the filter in the static field is what makes a later save, wallpaper or
                // share use the same tint.
                currentlyAppliedColorFilter = ColorFilterGenerator.adjustHue(hueShift);

                // Only the page on screen is tinted here; other pages in the adapter don't get
                // this filter from this code.
                adapter.mCurrentPhotoView.setColorFilter(currentlyAppliedColorFilter);
            }
        });

        setAsWallpaperButton = findViewById(R.id.wallpaperButton);
        setAsWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(animRotate);
                final Handler handler = new Handler();
                //show loading image
                v.setBackgroundResource(R.drawable.ic_loading);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //set it as wallpaper
                        setCurrentImageAsWallpaper();
                        //reset image
                        v.setBackgroundResource(R.drawable.ic_wallpapers);
                    }
                }, 250);

            }
        });

    }

    public void setCurrentImageAsWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        try {
            // Uses the tinted copy, so the wallpaper matches what is displayed; an IOException
            // from the wallpaper service shows the error toast instead.
            Bitmap newBitmap = getCurrentBitmap(true);
            wallpaperManager.setBitmap(newBitmap);
            Toast.makeText(PagerActivity.this, "Wallpaper Set", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(PagerActivity.this, "Erro: Setting Wallpaper \n Try agin later", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void saveCurrentImageToGallery() {
        try {
            Bitmap newBitmap = getCurrentBitmap(true);
            // Any exception, not only I/O, ends in the failure toast, and the exception is not
            // logged.
            MediaImages.insertImage(getContentResolver(), newBitmap, "Wallpaper", "Wallpaper saved using " + getPackageName());
            Toast.makeText(PagerActivity.this, "Image Saved to Gallery", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(PagerActivity.this, "Error Saving Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when storage permission is missing or the image can't be stored. On API 23+
     * the permission check also asks for the permission, so sharing must be retried after the grant.
     */
    public Uri getCurrentImageUri() {
        Uri uri = null;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // Create a copy of current image and apply the current color filter on the copy
        Bitmap shareBitmap = getCurrentBitmap(true);

        // Compress the image copy with 70% quality
        shareBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

        if (isStoragePermissionGranted()) {
            // MediaStore returns the new content URI as a string, or null if the insert fails,
            // which leaves uri null.
            String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                    shareBitmap, appName, null);
            if (path != null) {
                uri = Uri.parse(path);
            }
        }
        return uri;
    }

    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission", "Permission is granted");
                return true;
            } else {
                Log.v("Permission", "Permission is revoked");
                // The grant arrives later through the permission callback with request code 1, and
                // this method returns false at once without waiting for it.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Permission", "Permission is granted");
            return true;
        }
    }

    public Bitmap getCurrentBitmap(Boolean applyColorEffect) {
        // Assumes the photo view holds a BitmapDrawable; any other drawable type makes this cast
        // throw ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) adapter.mCurrentPhotoView.getDrawable();
        Bitmap bitmap = bd.getBitmap();
        // With false the view's own bitmap is returned, so a caller that changes it changes what
        // is shown; every caller in this class passes true.
        if (applyColorEffect) {
            // RGB_565 uses 2 bytes per pixel and has no alpha, so transparent areas of the source
            // come out opaque in the copy.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
            Paint p = new Paint();
            p.setColorFilter(currentlyAppliedColorFilter);
            Canvas c = new Canvas(newBitmap);
            c.drawBitmap(bitmap, 0, 0, p);
            bitmap = newBitmap;
        }
        return bitmap;
    }

    public void shareCurrentImage() {
        Uri imageUri = getCurrentImageUri();

        if (imageUri != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(share, "share"));
        }
    }


    private boolean checkDataConnection() {
        boolean status = false;
        ConnectivityManager connectivityMgr;
        connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // All three checks must pass: an active network that is both available and connected.
        if (connectivityMgr.getActiveNetworkInfo() != null
                && connectivityMgr.getActiveNetworkInfo().isAvailable()
                && connectivityMgr.getActiveNetworkInfo().isConnected()) {
            status = true;
        }

        return status;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {

            // The home arrow behaves like back: an interstitial shown here keeps the activity
            // open, otherwise it finishes with the same exit animation.
            case android.R.id.home: {
                // Show the Interstitial if it's ready
                boolean adShowed = showInterstitial();
                if (!adShowed) {
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

                }
                break;
            }

            case R.id.share: {
                final View v = findViewById(R.id.share);
                v.startAnimation(animRotate);
                // Same 250 ms delay as the buttons, so the loading icon set on the menu item shows
                // before the share work blocks the main thread.
                final Handler handler = new Handler();
                //show loading image
                item.setIcon(R.drawable.ic_loading);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //share it
                        shareCurrentImage();
                        //reset image
                        item.setIcon(android.R.drawable.ic_menu_share);
                    }
                }, 250);
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true tells the framework that home and share were handled here; all other
        // items go to the superclass.
        return true;
    }
}
