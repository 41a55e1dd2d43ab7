// Stand-in for Fabric Loader's FabricLoader: the config folder of the run and which mods are loaded.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** {@code config/} inside the run folder (system property {@code standin.runDir}, else {@code run/}). */
    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("standin.runDir", "run")).resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean isModLoaded(String id) {
        return standin.Loader.loadedMods().contains(id);
    }
}
