/*
 * Preloads an image through Glide at 250 dp square and passes the drawable to a listener, falling
 * back step by step. loadImage tries the main link. If that fails, loadFallbackImage tries the
 * fallback link. If that also fails, the bundled big logo is delivered, so each branch of the
 * chain ends in one resourceReady call. Disk caching is off for both requests.
 */
package hu.welvirel.onlineradioapplication.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hu.welvirel.onlineradioapplication.R;

public class ImagePreloadHelper {

    public static void loadImage(final ResourceListener listener, final Context appContext, final String link, final String fallbackLink) {
        // Both sides are 250 dp converted to pixels and truncated to int.
        int imageWidth = (int) Util.convertDpToPixel(250.0f);
        int imageHeight = (int) Util.convertDpToPixel(250.0f);
        RequestBuilder<Drawable> imageRequestBuilder = Glide
                .with(appContext)
                .load(link)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        imageRequestBuilder.addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                ImagePreloadHelper.loadFallbackImage(listener, appContext, fallbackLink);
                // Returning false lets Glide carry on with its normal failure handling after the
                // fallback request has started.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                listener.resourceReady(resource);
                return false;
            }
        }).preload(imageWidth, imageHeight);
    }

    /**
     * Same request setup as loadImage but for the fallback link. A failure here ends the chain
     * with the bundled logo.
     */
    public static void loadFallbackImage(final ResourceListener listener, final Context appContext, final String fallbackLink) {
        int imageWidth = (int) Util.convertDpToPixel(250.0f);
        int imageHeight = (int) Util.convertDpToPixel(250.0f);
        RequestBuilder<Drawable> imageRequestBuilder = Glide
                .with(appContext)
                .load(fallbackLink)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        imageRequestBuilder.addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Last resort, so the listener still receives a drawable when both links fail.
                listener.resourceReady(AppCompatResources.getDrawable(appContext, R.drawable.logo_big));
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                listener.resourceReady(resource);
                return false;
            }
        }).preload(imageWidth, imageHeight);
    }

    /**
     * Receives the drawable produced by whichever step of the chain succeeds.
     */
    public interface ResourceListener {
        void resourceReady(final Drawable resource);
    }
}
