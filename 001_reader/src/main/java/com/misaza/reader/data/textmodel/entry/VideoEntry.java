/*
 * Collects a video's source URLs keyed by MIME type. Adding a type again replaces its URL, and
 * sources() returns a read-only view that still shows later additions.
 */
package com.misaza.reader.data.textmodel.entry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VideoEntry {
    private final Map<String, String> mySources = new HashMap<String, String>();

    public void addSource(String mime, String url) {
        mySources.put(mime, url);
    }

    public Map<String, String> sources() {
        return Collections.unmodifiableMap(mySources);
    }
}
