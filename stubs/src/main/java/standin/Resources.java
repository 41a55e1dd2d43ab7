// Part of the stand-in host: finds the data and asset files on the class path, as the game's
// resource manager does for the mod's jar.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Resources {
    private Resources() {
    }

    /** Every file under the folder, on any class path entry, keyed by its path below the folder. */
    public static Map<String, JsonObject> json(String folder) {
        Map<String, JsonObject> files = new TreeMap<>();
        try {
            for (URL url : Collections.list(Resources.class.getClassLoader().getResources(folder))) {
                Path root = path(url.toURI());
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path file : walk.filter(p -> p.toString().endsWith(".json")).toList()) {
                        try (Reader reader = Files.newBufferedReader(file)) {
                            files.put(root.relativize(file).toString().replace('\\', '/'), JsonParser.parseReader(reader).getAsJsonObject());
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + folder, e);
        }
        return files;
    }

    /** One file by its class path name, or null. */
    public static JsonObject json1(String name) {
        try (InputStream stream = Resources.class.getClassLoader().getResourceAsStream(name)) {
            return stream == null ? null : JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }

    private static Path path(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme()))
            return Path.of(uri);
        String[] parts = uri.toString().split("!", 2);
        FileSystem system;
        try {
            system = FileSystems.getFileSystem(URI.create(parts[0]));
        } catch (FileSystemNotFoundException e) {
            system = FileSystems.newFileSystem(URI.create(parts[0]), Map.of());
        }
        return system.getPath(parts[1]);
    }
}
