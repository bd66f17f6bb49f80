package com.lantemex;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage: 
 * 
 * ImageCache.get(true).fetchDrawableOnThread(url, (ImageView) findViewById(R.id.image1), 200, 200);
 * 
 * Classes: ImageCache - primary object interface; handles downloading and caching
 *          ImageRequest - handles associating and updating multiple requests
 *          ImageConfig - contains configuration options (static fields)
 */

public class ImageCache {
    /**
     * Created eagerly when the class loads. Every call to get() hands back this one instance, so
     * the caches below are shared by all callers.
     */
    private static final ImageCache sInstance = new ImageCache();
    // Maintain a list of currently downloading images so we don't download the
    // same image
    // more than once, but execute all callbacks when it is done downloading.
    private final HashMap<String, ImageRequest> mCurrentRequests = new HashMap<String, ImageRequest>();
    @SuppressLint("HandlerLeak")
    final Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            // Only ImageRequest payloads are acted on; any other message object is ignored.
            if (message.obj instanceof ImageRequest) {
                ImageRequest iRequest = (ImageRequest) message.obj;
                // Execute all callbacks when the image has been downloaded in
                // callback handler
                for (ImageView iView : iRequest.mCallbacks)
                    iView.setImageDrawable(iRequest.mDrawable);
            }
        }
    };
    /**
     * Soft references let the collector reclaim drawables under memory pressure. A cleared entry
     * stays in the map until the next lookup for its URL removes it. Download threads store into
     * it while the UI thread reads it, so each access is synchronized.
     */
    private final Map<String, SoftReference<Drawable>> mDrawableCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

    private ImageCache() {
    } // singleton enforcer

    public static ImageCache get(boolean isInDevelopment) {
        // This flag is global, so the most recent caller decides whether ImageConfig.log writes
        // anything.
        ImageConfig.isInDevelopment = isInDevelopment;
        return sInstance;
    }

    /**
     * The next fetch for this key downloads again. A missing key is a no-op.
     */
    public void clearImage(String url) {
        mDrawableCache.remove(url);
    }

    /**
     * Only one request per URL is in flight. Views asking for the same URL while it downloads join
     * mCallbacks. The width and height given by the first caller are the only ones used.
     */
    class ImageRequest {
        // The URL being fetched for this image.
        private final String mUrl;

        // The list of callbacks associated with this image request
        private final ArrayList<ImageView> mCallbacks = new ArrayList<ImageView>();
        private Drawable mDrawable;
        private final int mWidth;
        private final int mHeight;

        private ImageRequest(String url, ImageView view, int iWidth,
                int iHeight) {
            // Initialize this ImageRequest with the view associated with this
            // request
            mCallbacks.add(view);
            mUrl = url;
            mWidth = iWidth;
            mHeight = iHeight;
        }

        private void addCallback(ImageView view) {
            ImageConfig.log("Adding callback for image download ", mUrl);
            mCallbacks.add(view);
        }
    }

    /**
     * Returns the cached drawable or downloads it. Any failure returns null. Resizing happens only
     * when both limits are positive and the image exceeds both. For example, 800x600 with limits
     * 200x200 becomes exactly 200x200, while 800x100 stays unscaled.
     */
    private Drawable fetchDrawable(String urlString, int iWidth, int iHeight) {
        // First try to find the pic in the memory cache
        Drawable drawable = null;
        SoftReference<Drawable> drawableRef = mDrawableCache.get(urlString);
        if (drawableRef != null) {
            drawable = drawableRef.get();
            if (drawable != null) {
                ImageConfig.log("Image was cached: ", urlString);

                return drawable; // Return cached copy of image if available
            }
            ImageConfig.log("Image was expired (GC'd): ", urlString);
            // Must have expired from memory; remove the hash entry
            mDrawableCache.remove(urlString);
        }

        ImageConfig.log("Downloading image: ", urlString);

        // It's NOT cached, so download it
        try {
            InputStream in = fetch(urlString);
            drawable = Drawable.createFromStream(in, "src");
            in.close();
            if (drawable == null) {
                ImageConfig.log("Image was null: ", urlString);
            } else {
                // Resize Bitmap here
                if ((iWidth > 0) && (iHeight > 0)
                        && (drawable.getIntrinsicWidth() > iWidth)
                        && (drawable.getIntrinsicHeight() > iHeight)) {
                    try {
                        // A drawable that is not a BitmapDrawable throws here. The catch below
                        // then keeps and caches the unscaled original.
                        Bitmap src = ((BitmapDrawable) drawable).getBitmap();
                        Bitmap bitmapResized = Bitmap.createScaledBitmap(src,
                                iWidth, iHeight, false);
                        drawable = new BitmapDrawable(bitmapResized);
                        ImageConfig
                                .log("Image resized from ",
                                        new StringBuilder()
                                                .append(src.getWidth())
                                                .append("x")
                                                .append(src.getHeight())
                                                .append(" to ")
                                                .append(drawable
                                                        .getIntrinsicWidth())
                                                .append("x")
                                                .append(drawable
                                                        .getIntrinsicHeight())
                                                .toString());
                        // The source bitmap is freed once the scaled copy exists, so it must not
                        // be used after this line.
                        src.recycle();
                    } catch (Throwable t) {
                        ImageConfig.log("Resize failed: ", t.toString());
                    }
                }

                // Add to the cache
                drawableRef = new SoftReference<Drawable>(drawable);
                mDrawableCache.put(urlString, drawableRef);

                ImageConfig.log("Downloaded image: ",
                        drawable.getBounds() + ", "
                                + drawable.getIntrinsicHeight() + ","
                                + drawable.getIntrinsicWidth() + ", "
                                + drawable.getMinimumHeight() + ","
                                + drawable.getMinimumWidth() + " " + urlString);

                drawable = drawableRef.get();
            }

        } catch (Throwable t) {
            t.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    private InputStream fetch(String urlString) throws Exception {
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        connection.setUseCaches(true);
        // 15000 ms gives 15 seconds each for connecting and for reading.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection.getInputStream();
    }

    public void fetchDrawableOnThread(final String urlString,
            final ImageView imageView) {
        // A size of 0x0 means the image is never resized.
        fetchDrawableOnThread(urlString, imageView, 0, 0);
    }

    /**
     * This touches imageView directly on a cache hit and for the placeholder, so it must run on a
     * thread allowed to update views.
     */
    public void fetchDrawableOnThread(final String urlString,
            final ImageView imageView, int iWidth, int iHeight) {
        // Return drawable if it's currently in memory cache
        SoftReference<Drawable> drawableRef = mDrawableCache.get(urlString);
        if (drawableRef != null) {
            Drawable drawable = drawableRef.get();
            if (drawable != null) {
                ImageConfig.log("Image was cached: ", urlString);

                // Update callback on UI thread
                imageView.setImageDrawable(drawable);
                return;
            }

            ImageConfig.log("Image was expired (GC'd): ", urlString);
            mDrawableCache.remove(urlString);
        }

        // Show the default image while downloading
        if ((imageView.getDrawable() == null)
                && (ImageConfig.defaultImageResource != 0)) {
            imageView.setImageResource(ImageConfig.defaultImageResource);
        }

        // This is where synchronized works well; only one download thread can
        // be modifying
        // the hash, while all others wait quickly, check if url is still
        // present, and continue.
        synchronized (mCurrentRequests) {
            // First check the current requests; if the current list already
            // contains this image's
            // url, don't download -- just wait since the callback handler is
            // guaranteed to be on
            // it...
            if (mCurrentRequests.containsKey(urlString)) {
                // This call's width and height are ignored; the joined request uses its own.
                ImageRequest iRequest = mCurrentRequests.get(urlString);
                // Add "runnable" to callback list
                iRequest.addCallback(imageView);
            } else {
                ImageRequest ir = new ImageRequest(urlString, imageView,
                        iWidth, iHeight);
                // The entry is registered before the thread starts. The thread's later lookup
                // under the same lock therefore finds it.
                mCurrentRequests.put(urlString, ir);

                // Run download last if it does not already exist
                createDownloadThread(urlString, iWidth, iHeight);
            }
        }
    }

    private void createDownloadThread(final String urlString, final int reqW,
            final int reqH) {
        // Create thread to download image
        Thread thread = new Thread("Image Download " + urlString) {
            public void run() {
                Drawable drawable = fetchDrawable(urlString, reqW, reqH);
                // This is where synchronized really helps; without blocking
                // here, we won't
                // get the callback executed with the current list of callbacks
                // because
                // they might have been added by another thread while this
                // thread is getting
                // the cached file!
                synchronized (mCurrentRequests) {
                    ImageRequest iRequest = mCurrentRequests.get(urlString);
                    if (iRequest == null) {
                        ImageConfig.log(
                                "WARNING: ImageRequest wasn't present for ",
                                urlString);
                    } else {
                        ImageConfig.log("Removing request for ", new StringBuilder()
                                .append(urlString).append("(")
                                .append(iRequest.mCallbacks.size()).append(")")
                                .toString());
                        // Set before posting so the handler thread reads the finished drawable.
                        iRequest.mDrawable = drawable;

                        // Remove "iRequest" first so that we can start new
                        // downloads again
                        mCurrentRequests.remove(urlString);

                        // The entry was already removed. A later call for this URL starts a fresh
                        // request instead of joining one whose callbacks are already sent.
                        Message message = mHandler.obtainMessage(1, iRequest);
                        mHandler.sendMessage(message);
                    }
                }
            }
        };

        // Start downloading
        thread.start();
    }
}
