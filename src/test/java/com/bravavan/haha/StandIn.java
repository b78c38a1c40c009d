package com.bravavan.haha;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bravavan.haha.net.RequestQueueFactory;
import com.bravavan.haha.server.StandInServer;
import com.bravavan.haha.tools.MyPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in for tests, and starting screens and waiting on the main looper while
 * Volley answers.
 */
public class StandIn {
    public static final StandInServer server;
    private static AtomicInteger inFlight = new AtomicInteger();

    static {
        try {
            server = StandInServer.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("haha.server", server.url());
    }

    /**
     * Call in @Before: the server back to its seed, this test's requests counted, and a phone
     * with its SD card mounted (FileProvider forgets the storage roots of earlier tests).
     */
    public static void reset() {
        server.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        final AtomicInteger count = new AtomicInteger();
        inFlight = count;
        RequestQueue queue = RequestQueueFactory.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    count.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    count.decrementAndGet();
                }
            }
        });
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until every request sent so far has been answered. */
    public static void settle() {
        waitFor(() -> inFlight.get() == 0);
    }

    /** Starts the screen with the intent, as its caller starts it, and waits for its answers. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        settle();
        return activity;
    }

    /** The text the screen shows in the view. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Writes a picture through the Uri the app handed the camera or the cropper, as that app does. */
    public static void writePicture(Intent intent) throws IOException {
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
    }

    /** Logs the seeded user in, as a finished login would leave it. */
    public static void loginAs(String userId) {
        String token = "test-token-" + userId;
        server.find("users", "ID", userId).addProperty("TOKEN", token);
        MyPreferences preferences = MyPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setUserId(userId);
        preferences.setToken(token);
    }
}
