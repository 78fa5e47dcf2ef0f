/*
 * Registers, through Glide's GlideModule interface, a loader factory that turns String models into
 * InputStream data; applyOptions leaves the builder's defaults unchanged.
 */
package app.rn.image.decrypt;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Hands the plugin images' "imicloud://" sources (see ILImageManager) to DecryptModelLoader;
 * declared as a GlideModule in the manifest. Appended, so the default loaders keep other sources.
 */
public class DecryptGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Append places the factory after the loaders already registered for String to
        // InputStream, so Glide consults those first.
        registry.append(String.class, InputStream.class, new DecryptModelLoader.DecryptModelLoaderFactory());
    }
}
