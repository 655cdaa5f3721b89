/*
 * getDataPathInfo wraps the application context in a DataPaths whose tempDirectory looks up the
 * external cache directory again on every call, creating it if it is missing.
 */
package com.misaza.reader.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.io.File;

public class PathService {

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static String getExternalCacheDirPath(Context context) {
        // Returns null when there is no context, no external cache directory, or the path is still
        // not a directory after mkdirs.
        File file = context != null ? context.getExternalCacheDir() : null;
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.isDirectory() ? file.getPath() : null;
    }

    public static DataPaths getDataPathInfo(Context context) {
        // The caller's context must be non-null; the returned object keeps only the application
        // context.
        final Context appContext = context.getApplicationContext();
        return new DataPaths() {
            @Override
            public String tempDirectory() {
                return getExternalCacheDirPath(appContext);
            }
        };
    }
}
