/*
 * Glide model loader that turns any String model into a load backed by DecryptDataFetcher. The
 * nested factory is the piece registered with Glide to create the loader.
 */
package app.rn.image.decrypt;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class DecryptModelLoader implements ModelLoader<String, InputStream> {
    public static final String TAG = "DecryptModelLoader";

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {

        return new LoadData<>(new ObjectKey(model), new DecryptDataFetcher(model));
    }

    @Override
    public boolean handles(String model) {
        // Claims every String, so once registered it is offered all String models, not only those
        // carrying the expected query parameters.
        return true;
    }

    /**
     * The factory for creating {@link DecryptModelLoader}s.
     */
    public static final class DecryptModelLoaderFactory implements ModelLoaderFactory<String, InputStream> {

        /**
         * Each call returns a new loader; the loader holds no state, so instances are
         * interchangeable.
         */
        @Override
        public ModelLoader<String, InputStream>  build( MultiModelLoaderFactory multiFactory) {
            return new DecryptModelLoader();
        }

        /**
         * Nothing to release, because the factory keeps no resources.
         */
        @Override
        public void teardown() {
        }
    }
}
