/*
 * Renders a photo item as a double-sided unit square in item space, drawing either one texture or
 * a grid of map tiles. extractArgument runs first and packs a texture id or per-tile map render
 * states into a PhotoState. submit then draws that state twice: once at z 0.52, and once turned
 * around at z 0.48. Missing map data is requested from the server under static throttle state,
 * which is shared by all instances and reset when the client level object changes. Unbaked
 * supplies the codec and builds the renderer.
 */
package ru.galratia.meowmories.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.MapRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.joml.Vector3f;
import org.joml.Vector3fc;

import ru.galratia.meowmories.PhotoImages;
import ru.galratia.meowmories.PhotoLayout;
import ru.galratia.meowmories.PhotoMaps;
import ru.galratia.meowmories.PhotoPackets;

/** Photos with an image id (PhotoImages) are drawn from a texture;
 * map photos draw their tiles through the MapRenderer. */
public final class RealPhotoRenderer implements SpecialModelRenderer<RealPhotoRenderer.PhotoState> {
    /**
     * A null texture means tile mode. Tile entries stay null for maps whose data has not arrived
     * yet, and drawing skips those cells.
     */
    public record PhotoState(MapRenderState[] tiles, Identifier texture) {
        public PhotoState(MapRenderState[] tiles) { this(tiles, null); }
    }

    /** Throttles requests for missing map data, per map id and globally;
     * reset whenever the client level changes. */
    private static final Map<Integer, Long> REQUESTS = new HashMap<>();
    /**
     * Compared by identity with mc.level to detect a level change.
     */
    private static Object requestLevel;
    /**
     * nanoTime before which no request for any map is sent.
     */
    private static long nextRequest;

    @Override
    public PhotoState extractArgument(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        UUID id = PhotoImages.id(stack);
        if (id != null) {
            return new PhotoState(new MapRenderState[0],
                    PhotoTextures.get(id, PhotoImages.size(stack)));
        }
        // Clearing here stops timers from the previous level from delaying requests for the same
        // map ids in the new one.
        if (requestLevel != mc.level) {
            REQUESTS.clear();
            nextRequest = 0;
            requestLevel = mc.level;
        }
        int[] tiles = PhotoMaps.ids(stack);
        // A tile count that grid maps to 0 has no layout, so the item renders nothing.
        if (PhotoLayout.grid(tiles.length) == 0) return null;
        MapRenderState[] states = new MapRenderState[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            MapId mapId = new MapId(tiles[i]);
            MapItemSavedData data = mc.level.getMapData(mapId);
            if (data != null) {
                MapRenderState state = new MapRenderState();
                mc.getMapRenderer().extractRenderState(mapId, data, state);
                states[i] = state;
                continue;
            }
            long now = System.nanoTime();
            // A tile skipped here stays null for this frame and is tried again on a later
            // extraction.
            if (now < nextRequest
                    || now < REQUESTS.getOrDefault(mapId.id(), 0L)
                    || mc.getConnection() == null) continue;
            // Caps the table at a little over 256 entries by dropping every per-map timer at once.
            if (REQUESTS.size() > 256) REQUESTS.clear();
            // Each map is asked for at most once per 2 s, and any request delays the next request
            // for every map by 30 ms. For a request at time t, a second missing map can be asked
            // for at t+30ms, and the same map again at t+2s.
            REQUESTS.put(mapId.id(), now + 2_000_000_000L);
            nextRequest = now + 30_000_000L;
            ClientPlayNetworking.send(new PhotoPackets.RequestMap(mapId.id()));
        }
        return new PhotoState(states);
    }

    @Override
    public void submit(PhotoState state, PoseStack pose, SubmitNodeCollector collector, int lightCoords,
            int overlayCoords, boolean hasFoil, int outlineColor) {
        if (state == null) return;
        // Front face, then the back face turned around.
        pose.pushPose();
        pose.translate(0, 0, 0.52);
        submitTiles(state, pose, collector, lightCoords);
        pose.popPose();
        pose.pushPose();
        // Shifting x by 1 before the 180 degree Y turn maps x 0..1 back onto 0..1, so the back
        // face covers the same square seen from behind.
        pose.translate(1, 0, 0.48);
        pose.rotateDegrees(Axis.YP, 180.0F);
        submitTiles(state, pose, collector, lightCoords);
        pose.popPose();
    }

    private static void submitTiles(PhotoState state, PoseStack pose, SubmitNodeCollector collector,
            int lightCoords) {
        if (state.texture != null) {
            final float w = 1f, h = 1f;
            // Uses full brightness instead of lightCoords. The v coordinate runs from 1 at the
            // bottom to 0 at the top, so the image shows upright.
            collector.submitCustomGeometry(pose, RenderTypes.text(state.texture),
                    (p, consumer) -> {
                        consumer.addVertex(p, 0, 0, 0)
                                .setColor(-1).setUv(0, 1).setLight(15728880);
                        consumer.addVertex(p, w, 0, 0)
                                .setColor(-1).setUv(1, 1).setLight(15728880);
                        consumer.addVertex(p, w, h, 0)
                                .setColor(-1).setUv(1, 0).setLight(15728880);
                        consumer.addVertex(p, 0, h, 0)
                                .setColor(-1).setUv(0, 0).setLight(15728880);
                    });
            return;
        }
        int g = PhotoLayout.grid(state.tiles.length);
        if (g == 0) return;
        // Each map tile is TILE_SIZE units wide, so this scale fits g tiles across the unit
        // square; with g = 2 each tile spans 0.5.
        float s = 1f / (PhotoLayout.TILE_SIZE * g);
        for (int i = 0; i < state.tiles.length; i++) {
            if (state.tiles[i] == null) continue;
            pose.pushPose();
            // Tiles fill row by row from the top left: tile i goes to column i%g and row i/g,
            // counted down from y = 1. With g = 2, tile 3 starts at (0.5, 0.5), and the negative y
            // scale below draws it downward from there.
            pose.translate((i % g) / (double) g, 1 - (i / g) / (double) g, 0);
            pose.scale(s, -s, s);
            Minecraft.getInstance().getMapRenderer().render(state.tiles[i], pose, collector, true, lightCoords);
            pose.popPose();
        }
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // These points bound the planes of both faces.
        output.accept(new Vector3f(0, 0, 0.52f));
        output.accept(new Vector3f(1, 1, 0.52f));
        output.accept(new Vector3f(0, 0, 0.48f));
        output.accept(new Vector3f(1, 1, 0.48f));
    }

    /**
     * Stateless, so a unit codec with no fields is enough.
     */
    public record Unbaked() implements SpecialModelRenderer.Unbaked<PhotoState> {
        public static final MapCodec<Unbaked> CODEC = MapCodec.unit(new Unbaked());

        @Override
        public SpecialModelRenderer<PhotoState> bake(SpecialModelRenderer.BakingContext context) {
            return new RealPhotoRenderer();
        }

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }
    }
}
