/*
 * Supplies a React Native view named RTCIMIImageView that shows an image in a stretched ImageView.
 * The src prop map is turned into a URL from four of its entries and handed to Glide, unless the
 * view already carries a tag, in which case only the onLoad event is sent back. Events are
 * registered as direct events under their own names. The context saved by the latest
 * createViewInstance call is the one used to deliver them.
 */
package com.veldevan.rn.core.uikit.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veldevan.rn.core.utils.ReactNativeDataUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.fentaria.loglib.Ilog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.MessageFormat;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILImageManager extends SimpleViewManager<ImageView> {

    public static final String PRODUCT_KEY = "productKey";
    public static final String IMAGE_PATH_KEY = "thumbPath";
    public static final String BUCKET_KEY = "bucket";
    public static final String thumbKey_Key = "thumbKey";
    public static final String URI_KEY = "uri";
    /**
     * Template with four placeholders, filled in order from the productKey, thumbPath, bucket and
     * thumbKey entries; MessageFormat prints a null argument as the text null.
     */
    public static final String IMI_IMAGE_URl = "imicloud://?pk={0}&imagePath={1}&bucket={2}&pwd={3}";
    public static final String[] Events = {EventNames.ON_LOAD};
    /**
     * Overwritten by each createViewInstance call, so every view managed here sends its events
     * through the context of the most recently created one.
     */
    public ThemedReactContext mThemedReactContext;

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();

        for (String event : Events) {
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        return builder.build();
    }

    @ReactProp(name = "src")
    public void setSource(final ImageView image, @Nullable final ReadableMap sources) {

        Ilog.i(getName(), " setSource()# sources: " + sources + " image " + image);
        if (null == sources)
            return;

        // A tagged view skips loading entirely and reports onLoad at once with an empty payload.
        Object currentTag = image.getTag();
        if (null != currentTag) {
            WritableMap data = Arguments.createMap();
            ReactNativeDataUtils.receiveEvent(mThemedReactContext, image.getId(), EventNames.ON_LOAD, data);
            return;
        }

        // 先取得url
        String url = MessageFormat.format(IMI_IMAGE_URl, sources.getString(ILImageManager.PRODUCT_KEY), sources.getString(ILImageManager.IMAGE_PATH_KEY), sources.getString(ILImageManager.BUCKET_KEY), sources.getString(ILImageManager.thumbKey_Key));
        // DecryptModelLoader fetches and decrypts the image behind url
        Glide.with(image).load(url).apply(RequestOptions.noTransformation()).into(image);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EventNames {
        String ON_LOAD = "onLoad";
    }

    @Nonnull
    @Override
    public ImageView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        mThemedReactContext = reactContext;
        ImageView image = new ImageView(reactContext);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        return image;
    }

    @Nonnull
    @Override
    public String getName() {
        return "RTCIMIImageView";
    }
}
