/*
 * Builds the address of a web document from a host URL and a path supplied by an IUrlGenerator,
 * both set through the Builder. starActivity opens that address in BaseBrowserActivity with a
 * visible title.
 */
package com.veldevan.independent.utils;

import android.content.Context;
import android.content.Intent;

import com.veldevan.base.browser.BaseBrowserActivity;

/**
 * Opens one of the maker's web documents (privacy policy, licence, plans) in the app's browser
 * page: the host URL, the document's path from its URL generator, and the page title.
 */
public class AccessWebFiles {

    private final String mHostUrl;
    private final IUrlGenerator mUrlGenerator;

    private AccessWebFiles(Builder builder) {
        mHostUrl = builder.hostUrl;
        mUrlGenerator = builder.urlGenerator;
    }

    /**
     * The document's address: the host URL, then the generated path as an HTML page.
     */
    public String getUrl() {
        // No separator is added, so the host must end with a slash or the path must start with
        // one. Host "H/" and path "doc" give "H/doc.html". A null generator throws here; a null
        // host is joined as the text "null".
        return mHostUrl + mUrlGenerator.generateUrlPath() + ".html";
    }

    public void starActivity(Context context, String headTitle) {
        Intent intent = new Intent(context, BaseBrowserActivity.class);
        intent.putExtra(BaseBrowserActivity.INTENT_KEY_WEB_URL, getUrl());
        intent.putExtra(BaseBrowserActivity.INTENT_KEY_SHOW_TITLE, true);
        intent.putExtra(BaseBrowserActivity.INTENT_KEY_TITLE_TEXT, headTitle);
        context.startActivity(intent);
    }

    /**
     * Gives the path of a document below the host URL.
     */
    public interface IUrlGenerator {
        String generateUrlPath();
    }

    /**
     * Both setters should be called before build, which checks neither value.
     */
    public static class Builder {
        private String hostUrl;
        private IUrlGenerator urlGenerator;

        public Builder setHostUrl(String hostUrl) {
            this.hostUrl = hostUrl;
            return this;
        }

        public Builder setIUrlGenerator(IUrlGenerator urlGenerator) {
            this.urlGenerator = urlGenerator;
            return this;
        }

        public AccessWebFiles build() {
            return new AccessWebFiles(this);
        }
    }
}
