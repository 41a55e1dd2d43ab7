// Stand-in for Minecraft's client: its level, player, gui, options, font, renderer, textures and
// the tasks handed to the client thread.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MapRenderer;
import net.minecraft.client.renderer.texture.TextureManager;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this, 640, 360);
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    private final TextureManager textureManager = new TextureManager();
    private final MapRenderer mapRenderer = new MapRenderer();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public ClientLevel level;
    public LocalPlayer player;
    private ClientPacketListener connection;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public MapRenderer getMapRenderer() {
        return mapRenderer;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, including those queued while running. */
    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll())
            task.run();
    }

    /**
     * Unlike Minecraft, which calls removed() on the old screen and sizes the new one from the
     * GUI-scaled window, this stub does not tell the old screen it was removed, and it sizes the
     * new screen from the render target's pixels.
     */
    public void setScreen(Screen screen) {
        gui.setScreen(screen);
        if (screen != null)
            screen.init(this, gameRenderer.mainRenderTarget().width, gameRenderer.mainRenderTarget().height);
    }
}
