// Stand-in for Fabric Loader's start-up: reads every fabric.mod.json on the class path and runs the entry points.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class Loader {
    private static final Set<String> MODS = Collections.synchronizedSet(new LinkedHashSet<>());
    private static final List<String> MIXIN_CONFIGS = new ArrayList<>();
    private static final List<String> MAINS = new ArrayList<>();
    private static final List<String> CLIENTS = new ArrayList<>();
    private static boolean read;
    private static boolean booted;

    private Loader() {
    }

    /** Creates and calls every "main" entry point, then every "client" one. A second call does nothing. */
    public static synchronized void boot() {
        if (booted) return;
        booted = true;
        readMods();
        try {
            // Each entry must be a class with a no-argument constructor; Fabric Loader also
            // accepts Class::member references and other language adapters, which this stub does
            // not.
            for (String name : MAINS) create(name, ModInitializer.class).onInitialize();
            for (String name : CLIENTS) create(name, ClientModInitializer.class).onInitializeClient();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create an entry point", e);
        }
    }

    /** Ids of the fabric.mod.json files on the class path, plus those added with {@link #addLoadedMod}. */
    public static Set<String> loadedMods() {
        readMods();
        return MODS;
    }

    /** For tests: makes {@code FabricLoader.isModLoaded(id)} answer true. */
    public static void addLoadedMod(String id) {
        loadedMods().add(id);
    }

    /** The mixin config names named by the fabric.mod.json files on the class path. */
    public static synchronized List<String> mixinConfigs() {
        readMods();
        return List.copyOf(MIXIN_CONFIGS);
    }

    private static <T> T create(String name, Class<T> type) throws ReflectiveOperationException {
        Class<?> c = Class.forName(name, true, Loader.class.getClassLoader());
        return type.cast(c.getDeclaredConstructor().newInstance());
    }

    private static synchronized void readMods() {
        if (read) return;
        read = true;
        try {
            Enumeration<URL> urls = Loader.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                    if (!MODS.add(mod.get("id").getAsString())) continue;
                    JsonObject entry = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
                    MAINS.addAll(names(entry.get("main"), "value"));
                    CLIENTS.addAll(names(entry.get("client"), "value"));
                    // A config's "environment" member is ignored, so every listed config loads,
                    // where Fabric Loader skips server-only ones on the client.
                    MIXIN_CONFIGS.addAll(names(mod.get("mixins"), "config"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
    }

    /** Strings of a JSON array; an object element gives its {@code key} member. */
    private static List<String> names(JsonElement array, String key) {
        List<String> out = new ArrayList<>();
        if (array instanceof JsonArray a) {
            for (JsonElement e : a) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get(key).getAsString() : e.getAsString());
            }
        }
        return out;
    }
}
