package app.rn.lib.config;

import app.loading.RotateLoadingCallback;

/**
 * The loading state of a plugin page: a spinning mark over the page while its bundle is prepared.
 */
public class LoadingCallback extends RotateLoadingCallback {
}
