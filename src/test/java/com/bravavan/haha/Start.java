/*
 * Opens the launcher activity the way a fresh install does, against the backend started by
 * StandIn, waits for its network answers and then reports what the first screen shows. The report
 * is every visible non-empty text, walked depth first, plus a PNG of the whole window; nothing is
 * asserted. NATIVE graphics mode makes the drawing into the bitmap produce real pixels.
 */
package com.bravavan.haha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavan.haha.activity.ApagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (see README): the backend stand-in, then the launcher activity as a fresh install
 * opens it; prints the texts the first screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + StandIn.server.url());
        Activity activity = Robolectric.buildActivity(ApagerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Lets every Volley request sent during creation finish, so the texts and picture include
        // what those answers filled in.
        StandIn.settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("first screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's size from the layout that setup() ran.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the directory the test runs in; the stream fails to
        // open if target does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of it: target/start.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with its whole subtree, so texts inside invisible
        // containers never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view prints before its children, which gives the output top-down document order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
