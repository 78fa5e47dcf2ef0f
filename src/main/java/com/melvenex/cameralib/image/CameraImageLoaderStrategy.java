/*
 * Loads images into views through Glide for the shared image-loader interface, turning each
 * ImageLoaderOptions into Glide request options. init only stores the application context, and
 * showImage passes that context to Glide, so init must run before any showImage call. The pause,
 * resume, cleanMemory and hideImage hooks do nothing here. The deprecated private onInit holds a
 * separate Universal Image Loader setup that writes to the disk directory chosen in the
 * constructor.
 */
package com.melvenex.cameralib.image;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.veldevan.comm.imagerequest.IImageLoaderStrategy;
import com.veldevan.comm.imagerequest.ImageLoaderConfig;
import com.veldevan.comm.imagerequest.ImageLoaderOptions;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.manager.CameraImageLoader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class CameraImageLoaderStrategy implements IImageLoaderStrategy {
    @Deprecated
    private File cacheFile;
    private ImageLoaderConfiguration.Builder mDefaultConfig;
    private Context mContext;

    public CameraImageLoaderStrategy() {
        // Disk cache directory under external storage; it is read only by onInit.
        this.cacheFile = new File(Environment.getExternalStorageDirectory() + "/imi_images");
    }


    @Deprecated
    private void onInit(Context context, DeviceInfo deviceInfo, ImageLoaderConfig config) {
        mContext = context;
        // Tears down an already initialised singleton first, so the configuration built below
        // replaces the old one.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().destroy();
        }
        mDefaultConfig = new ImageLoaderConfiguration.Builder(context);
        mDefaultConfig.diskCache(new UnlimitedDiskCache(cacheFile));// 自定义缓存路径
        mDefaultConfig.threadPriority(Thread.NORM_PRIORITY - 2);
        mDefaultConfig.denyCacheImageMultipleSizesInMemory();
        mDefaultConfig.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // The byte limit comes from the config's maximum memory value, narrowed to int.
        mDefaultConfig.diskCacheSize((int) config.getMaxMemory());
        mDefaultConfig.tasksProcessingOrder(QueueProcessingType.LIFO);
        // 设备信息可能为空
        if (deviceInfo != null) {
            // Without device info the library's default downloader is kept.
            mDefaultConfig.imageDownloader(new CameraImageLoader(context, deviceInfo));
        }
        mDefaultConfig.writeDebugLogs();
        ImageLoader.getInstance().init(mDefaultConfig.build());
    }


    @Override
    public void init(Context context, ImageLoaderConfig config) {
        // Keeps the application context rather than the caller's, so loads are not bound to an
        // activity's lifecycle.
        mContext = context.getApplicationContext();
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

    @Override
    public void showImage(@NonNull ImageLoaderOptions imageLoaderOptions) {
        // The container must be an ImageView, or the cast throws ClassCastException.
        ImageView imageView = (ImageView) imageLoaderOptions.getViewContainer();
        String uri = imageLoaderOptions.getUrl();
        BaseRequestOptions requestOptions = null;
        // A positive radius gives rounded corners, for example 8 gives RoundedCorners(8). A zero
        // or negative radius gives a full circle crop.
        if (imageLoaderOptions.isCircle()) {
            int radius = imageLoaderOptions.getCircleRoundingRadius();
            if (radius > 0) {
                requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(radius));
            } else {
                requestOptions = RequestOptions.circleCropTransform();
            }
        } else {
            requestOptions = RequestOptions.noTransformation();
        }
        // Skipping the memory cache also turns off the disk cache, so the image is fetched again
        // on every call.
        if (imageLoaderOptions.isSkipMemoryCache()) {
            requestOptions = requestOptions.skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        requestOptions = requestOptions.dontAnimate();
        // A signature becomes part of Glide's cache key, so the same URL with a new key loads
        // fresh instead of hitting the cache.
        if (imageLoaderOptions.signatureObjectKey() != null) {
            requestOptions = requestOptions.signature(new ObjectKey(imageLoaderOptions.signatureObjectKey()));

        }
        // The error drawable serves both as fallback (null model) and as error (failed load). The
        // non-null variants below override these because a later placeholder, fallback or error
        // call replaces the earlier one.
        requestOptions = requestOptions.placeholder(imageLoaderOptions.getHolderDrawable())
                .fallback(imageLoaderOptions.getErrorDrawable())
                .error(imageLoaderOptions.getErrorDrawable());
        if (imageLoaderOptions.getHolderDrawableI() != null) {
            requestOptions = requestOptions.placeholder(imageLoaderOptions.getHolderDrawableI());
        }
        if (imageLoaderOptions.getErrorDrawableI() != null) {
            requestOptions = requestOptions.fallback(imageLoaderOptions.getErrorDrawableI())
                    .error(imageLoaderOptions.getErrorDrawableI());

        }
        String.valueOf(System.currentTimeMillis());
        // Uses the context stored by init.
        Glide.with(mContext)
                .load(uri)
                .apply(requestOptions)
                .into(imageView);
    }

}
