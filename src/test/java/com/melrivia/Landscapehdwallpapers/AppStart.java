package com.melrivia.Landscapehdwallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrivia.Landscapehdwallpapers.zoomablePager.JazzyViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import adsserver.AdsServer;

/**
 * Starts the app in its host, as the README says: `mvn -q test -Dtest=AppStart -Dposition=3`.
 * The ads-server stand-in is started and set as MyServerInfo.phpBaseUrl before the host creates
 * MyApplication. It prints what the screen shows and saves it as target/app-start.png. It asserts
 * nothing, and the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startAdsServer() throws Exception {
        MyServerInfo.phpBaseUrl = new AdsServer().baseUrl();
    }

    @Test
    public void run() throws Exception {
        //wait for the first sync that MyApplication started
        AppTestBase.awaitSync();
        MyApplication app = MyApplication.getInstance();
        System.out.println("ads server: " + MyServerInfo.phpBaseUrl + ", stored version "
                + MyServerInfo.getInstance(app).sharedPreferences.getInt("version", 0)
                + ", banners " + app.bannerNetworks + ", interstitials " + app.interstitialNetworks);

        //open the pager as the gallery screen does
        int position = Integer.parseInt(System.getProperty("position", "1"));
        PagerActivity activity = PagerActivityTest.open(position);

        JazzyViewPager pager = activity.findViewById(R.id.pager);
        RelativeLayout bannerLayout = activity.findViewById(R.id.banner_layout);
        System.out.println("title: " + activity.getTitle());
        System.out.println("wallpaper " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        System.out.println("banner: " + (bannerLayout.getChildCount() == 0 ? "none" : ((TextView) bannerLayout.getChildAt(0)).getText()));

        //save the screen
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/app-start.png");
    }
}
