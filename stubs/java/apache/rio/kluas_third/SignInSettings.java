// Stand-in for WeChat / QQ sign-in: reads the account the sign-in stand-ins answer with from
// <stubs.dir>/signin.properties (System property "stubs.dir", set by the build to <repo>/stubs;
// "stubs" when unset).
package apache.rio.kluas_third;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class SignInSettings {

    private SignInSettings() {
    }

    /** The settings, read anew on every call; throws when the file cannot be read. */
    public static Properties load() throws IOException {
        File file = new File(System.getProperty("stubs.dir", "stubs"), "signin.properties");
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }
}
