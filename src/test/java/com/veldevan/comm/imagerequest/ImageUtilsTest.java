/*
 * Sends display calls through the ImageUtils singleton to a recording loader strategy. It then
 * checks that each call arrives as one ImageLoaderOptions request. init passes the application
 * context to the strategy held in the config, and every later display call goes to that strategy's
 * showImage. The three calls use a plain image, a circular image and an options object built
 * directly, so the request's fields can be checked one by one.
 */
package com.veldevan.comm.imagerequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The image request path: each display call reaches the loader set up at start as one request
 * with the view, the url and how to show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUtilsTest {

    /**
     * Records every options object it is handed and keeps the context from init. Its other
     * callbacks do nothing because the test never checks them.
     */
    static class Loader implements IImageLoaderStrategy {
        final List<ImageLoaderOptions> shown = new ArrayList<>();
        Context context;

        @Override
        public void init(Context context, ImageLoaderConfig config) {
            this.context = context;
        }

        @Override
        public void showImage(@NonNull ImageLoaderOptions options) {
            shown.add(options);
        }

        @Override
        public void hideImage(@NonNull View containerView, int voiceDrawableRes) {
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void cleanMemory(Context context) {
        }
    }

    @Test
    public void displayCallsReachTheLoaderAsRequests() {
        Context context = RuntimeEnvironment.getApplication();
        Loader loader = new Loader();
        // The config carries the recording loader as its strategy, so ImageUtils needs no real
        // image library.
        ImageLoaderConfig config = new ImageLoaderConfig.Builder(LoaderEnum.IMAGE_LOADER, loader).build();
        // init must run before any display call. It hands the context to the loader, which the
        // next assertion confirms by identity.
        ImageUtils.getInstance().init(config, context);
        assertSame(context, loader.context);
        // The config works out a maximum memory size itself, and it must come out positive.
        assertTrue(config.getMaxMemory() > 0);

        ImageView view = new ImageView(context);
        // The last two arguments are the placeholder and error drawables. The test checks they
        // arrive unchanged as 11 and 12.
        ImageUtils.getInstance().display(view, "https://img/a.png", 11, 12);
        // The circle variant sets the circle flag and uses 24 as the rounding radius.
        ImageUtils.getInstance().displayCircleImg(view, "https://img/b.png", 24);
        ImageUtils.getInstance().display(new ImageLoaderOptions.Builder(view, "/sdcard/p.jpg")
                .signatureObjectKey("v2").isCrossFade(true).build());

        // Each display call produces exactly one request, delivered in call order.
        assertEquals(3, loader.shown.size());
        ImageLoaderOptions first = loader.shown.get(0);
        assertSame(view, first.getViewContainer());
        assertEquals("https://img/a.png", first.getUrl());
        assertEquals(11, first.getHolderDrawable());
        assertEquals(12, first.getErrorDrawable());
        assertFalse(first.isCircle());
        assertTrue(loader.shown.get(1).isCircle());
        assertEquals(24, loader.shown.get(1).getCircleRoundingRadius());
        // Options built directly keep their signature key and cross-fade flag all the way to the
        // loader.
        assertEquals("v2", loader.shown.get(2).signatureObjectKey());
        assertTrue(loader.shown.get(2).isCrossFade());
    }
}
