/*
 * Captures the application context at process start-up through a content provider, whose onCreate
 * Android runs before Application.onCreate. It stores the context in ContextProvider and announces
 * readiness with a broadcast.
 */
package com.veldevan.comm.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ApplicationContextProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Must come before the broadcast, because the next line reads the context back from
        // ContextProvider.
        ContextProvider.setContext(getContext());
        ContextProvider.getContext().sendBroadcast(new Intent(ContextProvider.ACTION_APP_BOOT_COMPLETED));
        return false;
    }

    /**
     * The data operations serve no content: deletes and updates report zero rows, and the other
     * calls return null.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
