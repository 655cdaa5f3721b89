/*
 * Holds a video element as a map of sources, stored as the given reference.
 */
package com.misaza.reader.service.text.struct.element;

import java.util.Map;

public final class TextVideoElement extends TextElement {

    public final Map<String, String> Sources;

    public TextVideoElement(Map<String, String> sources) {
        Sources = sources;
    }
}
