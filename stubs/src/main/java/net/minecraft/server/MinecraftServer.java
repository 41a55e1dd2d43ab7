// Stand-in for Minecraft's integrated server: one level, its players, advancements, a tick
// counter and the world folder.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public final class MinecraftServer {
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final PlayerList playerList = new PlayerList();
    private final Path worldDir;
    private final ServerLevel level;
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.level = new ServerLevel(this);
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return level;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    /** Counts the tick and ticks the level's entities. */
    public void tickLevel() {
        tickCount++;
        level.tick();
    }
}
