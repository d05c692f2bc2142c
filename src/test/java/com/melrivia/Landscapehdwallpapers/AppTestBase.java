package com.melrivia.Landscapehdwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adsserver.AdsServer;

/**
 * Each test runs against a new ads-server stand-in. The host makes a new MyApplication for each
 * test, but MyServerInfo's singleton keeps the context of the first one, so the app is started
 * again with that singleton dropped, and the first sync is awaited.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AdsServer server;
    protected MyApplication app;

    @Before
    public void startApp() throws Exception {
        server = new AdsServer();
        MyServerInfo.phpBaseUrl = server.baseUrl();
        Field instance = MyServerInfo.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        awaitSync();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits for MyServerInfo's update tasks, then runs their onPostExecute.
     */
    protected static void awaitSync() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
        latch.await(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
