// Stand-in for AMap location and POI search: reads the place the device is at and the places a
// search can find from <stubs.dir>/amap.properties (System property "stubs.dir", set by the build
// to <repo>/stubs; "stubs" when unset).
package com.amap.api.location;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class StandInSettings {

    private StandInSettings() {
    }

    /** The settings, read anew on every call; throws when the file cannot be read. */
    public static Properties load() throws IOException {
        File file = new File(System.getProperty("stubs.dir", "stubs"), "amap.properties");
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }
}
