// Stands in for the platform's library: a properties file, read and written back.
package com.techcenter.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class PropertyFileReader {
    private final String path;
    private final Properties properties = new Properties();

    private PropertyFileReader(String path) {
        this.path = path;
    }

    /**
     * Reads the file; IOException when it can't be read.
     */
    public static PropertyFileReader getInstance(String path) throws IOException {
        PropertyFileReader reader = new PropertyFileReader(path);
        try (InputStream in = new FileInputStream(path)) {
            reader.properties.load(in);
        }
        return reader;
    }

    /**
     * The value of the key, 0 when the file has none.
     */
    public long getPropertyLongValues(String key) {
        return Long.parseLong(properties.getProperty(key, "0").trim());
    }

    public void setPropertyValues(String key, String value) {
        properties.setProperty(key, value);
    }

    public void saveProperty() {
        try (OutputStream out = new FileOutputStream(path)) {
            properties.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
