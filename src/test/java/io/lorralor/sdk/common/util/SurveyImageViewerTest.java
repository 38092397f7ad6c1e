package io.lorralor.sdk.common.util;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image viewer: an answer's image opens full screen in a WebView; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class SurveyImageViewerTest {
    @Test
    public void anImageOpensInTheViewerAndATapClosesIt() {
        android.app.Activity game = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MTKImageActivity.Launcher.start(game, "https://cdn.example/a.jpg?x=1&y=\"2\"");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MTKImageActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<MTKImageActivity> controller = Robolectric.buildActivity(MTKImageActivity.class, started).setup();
        FrameLayout root = (FrameLayout) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) root.getChildAt(0);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // the URL is escaped into the page, not cut short by its quote
        assertTrue(page, page.contains("src=\"https://cdn.example/a.jpg?x=1&amp;y=&quot;2&quot;\""));

        webView.performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutAUrlTheViewerClosesAtOnce() {
        MTKImageActivity activity = Robolectric.buildActivity(MTKImageActivity.class, new Intent()).setup().get();

        assertTrue(activity.isFinishing());
    }
}
