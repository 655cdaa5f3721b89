/*
 * Abstraction for the temporary-file directory; PathService supplies the implementation.
 */
package com.misaza.reader.data;

public interface DataPaths {
    String tempDirectory();
}
