// The stand-in host: one integrated server (a level with one player) and one client in this JVM,
// joined by a loopback connection, ticked as the game ticks them, with a small action API for the
// player that the tests and the example use. It is no part of the mod.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Game {
    /** Sounds, particles, overlay and chat messages and advancements, one line each, in order. */
    public static final List<String> LOG = new ArrayList<>();
    private static final Queue<Consumer<ClientPacketListener>> TO_CLIENT = new ArrayDeque<>();
    private static final Queue<Consumer<ServerPlayer>> TO_SERVER = new ArrayDeque<>();
    private static final Map<Identifier, Optional<SpecialModelRenderer<?>>> MODELS = new HashMap<>();
    private static RecipeManager recipes;
    private static Game current;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.getInstance();
    public final ClientLevel clientLevel;
    public final LocalPlayer localPlayer;

    private Game(Path worldDir) {
        server = new MinecraftServer(worldDir);
        level = server.overworld();
        // The player is put straight into the level and the player list. The game brings a player
        // in through a login over its connection.
        player = new ServerPlayer(level, "Player");
        level.addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        clientLevel = new ClientLevel(level);
        localPlayer = new LocalPlayer(clientLevel, "Player");
        client.setScreen(null);
        moveMouse(0, 0);
        if (client.gui.hud.isHidden())
            client.gui.hud.toggle();
        client.level = clientLevel;
        client.player = localPlayer;
        client.setConnection(new ClientPacketListener(client));
        moveTo(0.5, 64, 0.5);
    }

    /** Boots the mod once as Fabric does, then starts a new world in the run folder's saves/name. */
    public static synchronized Game start(String name) {
        if (current == null) {
            Items.AIR.asItem();
            Loader.boot();
            recipes = new RecipeManager();
        } else {
            current.stop();
        }
        Path dir = Path.of(System.getProperty("standin.runDir", "run"), "saves", name);
        try {
            if (Files.exists(dir))
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.sorted(Comparator.reverseOrder()).toList())
                        Files.delete(file);
                }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot clear " + dir, e);
        }
        LOG.clear();
        TO_CLIENT.clear();
        TO_SERVER.clear();
        current = new Game(dir);
        return current;
    }

    /** The player leaves and the server stops, as when a world is closed. */
    private void stop() {
        // Only DISCONNECT and SERVER_STOPPED are invoked here. A real shutdown also fires
        // SERVER_STOPPING before the server stops, and saves the level.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        client.setConnection(null);
        client.level = null;
        client.player = null;
        tick();
    }

    public static void record(String line) {
        LOG.add(line);
        System.out.println("[game] " + line);
    }

    public static void toClient(Consumer<ClientPacketListener> packet) {
        TO_CLIENT.add(packet);
    }

    public static void toServer(Consumer<ServerPlayer> packet) {
        TO_SERVER.add(packet);
    }

    public static RecipeManager recipes() {
        return recipes;
    }

    /** One game tick: the server's, then the client's, then one rendered frame. */
    public void tick() {
        // Server and client run one after the other on this thread, once per call. The game runs
        // the integrated server on a thread of its own.
        for (Consumer<ServerPlayer> packet = TO_SERVER.poll(); packet != null; packet = TO_SERVER.poll())
            packet.accept(player);
        server.tickLevel();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        if (!player.containerMenu.stillValid(player))
            player.closeContainer();
        player.containerMenu.broadcastChanges();
        syncInventory();
        for (Consumer<ClientPacketListener> packet = TO_CLIENT.poll(); packet != null; packet = TO_CLIENT.poll())
            if (client.getConnection() != null)
                packet.accept(client.getConnection());
        client.runAllTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        // One frame is drawn per tick, always with DeltaTracker.ONE. The game draws frames at its
        // own rate between ticks, with partial ticks.
        client.gameRenderer.render(DeltaTracker.ONE, client.level != null);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++)
            tick();
    }

    /** Ticks until the condition holds; false when it still fails after the given ticks. */
    public boolean tickUntil(BooleanSupplier condition, int maxTicks) {
        for (int i = 0; i < maxTicks && !condition.getAsBoolean(); i++)
            tick();
        return condition.getAsBoolean();
    }

    /**
     * Copies each changed slot, the selected slot and the cooldowns straight into the client
     * player. The game sends these to the client as packets.
     */
    private void syncInventory() {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!ItemStack.matches(localPlayer.getInventory().getItem(slot), stack))
                localPlayer.getInventory().setItem(slot, stack.copy());
        }
        localPlayer.getInventory().setSelectedSlot(player.getInventory().getSelectedSlot());
        localPlayer.getCooldowns().copyFrom(player.getCooldowns());
    }

    /** Opens the client's side of a server menu through its menu type and registered screen. */
    public static void openClientMenu(ServerPlayer player, AbstractContainerMenu menu, MenuProvider provider) {
        if (!(menu.getType() instanceof ExtendedMenuType<?, ?> type) || !(provider instanceof ExtendedMenuProvider<?> extended))
            throw new IllegalStateException("The host opens extended menus only");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        type.encode(buffer, extended.getScreenOpeningData(player));
        Component title = provider.getDisplayName();
        toClient(listener -> {
            Minecraft client = Minecraft.getInstance();
            AbstractContainerMenu clientMenu = type.create(menu.containerId, client.player.getInventory(), buffer);
            client.player.containerMenu = clientMenu;
            menu.remote = clientMenu;
            client.setScreen(MenuScreens.create(type, clientMenu, client.player.getInventory(), title));
            menu.broadcastChanges();
        });
    }

    // The player's actions.

    public boolean give(ItemStack stack) {
        boolean added = player.getInventory().add(stack);
        syncInventory();
        return added;
    }

    public void setSlot(int slot, ItemStack stack) {
        player.getInventory().setItem(slot, stack);
        syncInventory();
    }

    public void select(int slot) {
        player.getInventory().setSelectedSlot(slot);
        syncInventory();
    }

    /** Picks a hotbar slot as the client does: on the client now, on the server on its next tick. */
    public void selectOnClient(int slot) {
        localPlayer.getInventory().setSelectedSlot(slot);
        toServer(serverPlayer -> serverPlayer.getInventory().setSelectedSlot(slot));
    }

    public void sneak(boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        localPlayer.setShiftKeyDown(sneaking);
    }

    public void creative(boolean creative) {
        player.setCreative(creative);
        localPlayer.setCreative(creative);
    }

    public void moveTo(double x, double y, double z) {
        player.setPos(x, y, z);
        localPlayer.setPos(x, y, z);
    }

    /** Yaw 0 looks along +z, 90 along -x; positive pitch looks down. */
    public void look(float yaw, float pitch) {
        for (Player each : List.of(player, localPlayer)) {
            each.setYRot(yaw);
            each.setXRot(pitch);
            each.setYHeadRot(yaw);
        }
    }

    public Cat spawnCat(String variant, double x, double y, double z, float headYaw, boolean tamed) {
        Cat cat = new Cat(level);
        cat.setVariant(Cat.variant(variant));
        cat.setPos(x, y, z);
        cat.setYRot(headYaw);
        cat.setYHeadRot(headYaw);
        if (tamed)
            cat.tame(player);
        level.addFreshEntity(cat);
        return cat;
    }

    public ItemFrame spawnItemFrame(double x, double y, double z, ItemStack stack) {
        ItemFrame frame = new ItemFrame(level);
        frame.setPos(x, y, z);
        frame.setItem(stack, false);
        level.addFreshEntity(frame);
        return frame;
    }

    public BlockEntity placeBlock(Block block, BlockPos pos) {
        level.setBlock(pos, block.defaultBlockState());
        return level.getBlockEntity(pos);
    }

    /** Saves the block entity to a tag and loads that tag into a new one in its place. */
    public BlockEntity saveAndReload(BlockEntity entity) {
        BlockEntity fresh = entity.getType().create(entity.getBlockPos(), entity.getBlockState());
        fresh.loadCustomOnly(entity.saveCustomOnly());
        level.setBlockEntity(fresh);
        return fresh;
    }

    /** A right click: on the client now, on the server on its next tick. */
    public InteractionResult use() {
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        // The reaches are fixed at 4.5 for blocks and 3 for entities. The game reads them from the
        // player's interaction-range attributes and adds to them in creative mode.
        HitResult block = level.clip(eye, eye.add(view.scale(4.5)));
        double best = Math.min(3.0, block.getLocation().distanceTo(eye));
        Entity target = null;
        HitResult entityHit = null;
        for (Entity entity : level.entities()) {
            if (entity instanceof Player || !entity.isPickable())
                continue;
            Optional<Vec3> hit = entity.getBoundingBox().clip(eye, eye.add(view.scale(3.0)));
            if (hit.isPresent() && hit.get().distanceTo(eye) < best) {
                best = hit.get().distanceTo(eye);
                target = entity;
                entityHit = new HitResult(hit.get(), null);
            }
        }
        Entity entity = target;
        HitResult hit = target != null ? entityHit : block.getBlockPos() != null ? block : null;
        toServer(serverPlayer -> interact(level, serverPlayer, entity, hit));
        return interact(clientLevel, localPlayer, entity, hit);
    }

    private static InteractionResult interact(Level level, Player player, Entity entity, HitResult hit) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            InteractionResult result = InteractionResult.PASS;
            if (entity != null) {
                result = UseEntityCallback.EVENT.invoker().interact(player, level, hand, entity, hit);
                if (result == InteractionResult.PASS)
                    result = entity.interact(player, hand);
            } else if (hit != null) {
                result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
                boolean skipBlock = player.isShiftKeyDown() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
                if (result == InteractionResult.PASS && !skipBlock) {
                    BlockState state = level.getBlockState(hit.getBlockPos());
                    // Only the block's handling runs here. When it passes, the game also calls the
                    // stack's useOn, which places blocks and the like, before it tries the item's
                    // use.
                    result = state.useItemOn(stack, level, player, hand, hit);
                    if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND)
                        result = state.useWithoutItem(level, player, hit);
                    if (result == InteractionResult.TRY_WITH_EMPTY_HAND)
                        result = InteractionResult.PASS;
                }
            }
            if (result.consumesAction() || result == InteractionResult.FAIL)
                return result;
            if (!stack.isEmpty()) {
                result = stack.getItem().use(level, player, hand);
                if (result.consumesAction())
                    return result;
            }
        }
        return InteractionResult.PASS;
    }

    public KeyMapping key(String name) {
        return client.options.keyMappings.stream().filter(key -> key.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No key mapping " + name));
    }

    public void press(String keyMapping) {
        key(keyMapping).click();
    }

    public Screen screen() {
        return client.gui.screen();
    }

    /** Moves the mouse pointer to a GUI point (it starts at 0, 0 in each world). */
    public void moveMouse(int x, int y) {
        client.gameRenderer.mouseX = x;
        client.gameRenderer.mouseY = y;
    }

    /** A click on the open screen at a GUI point. */
    public boolean clickScreen(double x, double y, int button, boolean shift) {
        return screen().mouseClicked(new MouseButtonEvent(x, y, button, shift), false);
    }

    /** A click on a slot of the open menu, by its place in the menu, as the screen sends it. */
    public void clickSlot(int slot, int button, ContainerInput input) {
        client.gameMode.handleInventoryMouseClick(localPlayer.containerMenu.containerId, slot, button, input, localPlayer);
    }

    public void typeText(String text) {
        text.codePoints().forEach(codePoint -> screen().charTyped(new CharacterEvent(codePoint)));
    }

    public void pressScreenKey(int key) {
        screen().keyPressed(new KeyEvent(key));
    }

    public void closeScreen() {
        if (screen() instanceof AbstractContainerScreen<?> containerScreen)
            containerScreen.onClose();
        else
            client.setScreen(null);
    }

    /** The recipe result and the remaining items of a 3 x 3 grid (shorter lists are padded). */
    public CraftResult craft(ItemStack... stacks) {
        List<ItemStack> grid = new ArrayList<>(List.of(stacks));
        while (grid.size() < 9)
            grid.add(ItemStack.EMPTY);
        CraftingInput input = CraftingInput.of(3, 3, grid);
        Optional<Recipe> recipe = recipes.getRecipeFor(input, level);
        return recipe.map(r -> new CraftResult(r.assemble(input), r.getRemainingItems(input)))
                .orElse(new CraftResult(ItemStack.EMPTY, NonNullList.withSize(9, ItemStack.EMPTY)));
    }

    public record CraftResult(ItemStack result, List<ItemStack> remaining) {
    }

    public void setDayTime(long time) {
        level.setDayTime(time);
    }

    public void setBiome(String biome) {
        level.setBiome(ServerLevel.biome(biome));
    }

    /** The log lines that start with the kind ("overlay", "chat", "sound", "particle", "advancement"). */
    public static List<String> log(String kind) {
        return LOG.stream().filter(line -> line.startsWith(kind + " ")).map(line -> line.substring(kind.length() + 1)).toList();
    }

    /** The tooltip of a stack, as the client builds it. */
    public static List<Component> tooltip(ItemStack stack) {
        // Always uses the empty context and the normal flag. The client passes its level's
        // context, and the advanced flag when advanced tooltips are on.
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, TooltipFlag.NORMAL);
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, lines);
        return lines;
    }

    public List<ItemStack> creativeTab(String tab) {
        // The tab starts empty, so it holds only what the modify-output listeners add. The game's
        // tab first holds its own vanilla items.
        CreativeModeTab contents = new CreativeModeTab();
        CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.parse(tab)))
                .invoker().modifyOutput(contents.output());
        return contents.getDisplayItems();
    }

    /** The text drawn in the last frame. */
    public List<String> frameText() {
        return client.gameRenderer.lastGui.texts;
    }

    public void saveFrame(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        ImageIO.write(client.gameRenderer.mainRenderTarget().image, "png", file.toFile());
    }

    /** The special model of a stack's item model (assets/<ns>/items/<path>.json), or null. */
    public static SpecialModelRenderer<?> specialModel(ItemStack stack) {
        if (stack.isEmpty())
            return null;
        Identifier model = stack.getOrDefault(DataComponents.ITEM_MODEL, BuiltInRegistries.ITEM.getKey(stack.getItem()));
        return MODELS.computeIfAbsent(model, id -> {
            JsonObject json = Resources.json1("assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json");
            // Only a top-level minecraft:special model is found; any other top-level type gives
            // null. The game also resolves special models that sit inside other item model types,
            // such as condition or select.
            if (json == null || !json.getAsJsonObject("model").get("type").getAsString().equals("minecraft:special"))
                return Optional.empty();
            JsonObject special = json.getAsJsonObject("model").getAsJsonObject("model");
            MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec =
                    SpecialModelRenderers.ID_MAPPER.getValue(Identifier.parse(special.get("type").getAsString()));
            if (codec == null)
                throw new IllegalStateException("Unknown special model type in " + id);
            return Optional.of(codec.decode(Map.of("json", special)).bake(new SpecialModelRenderer.BakingContext() {
            }));
        }).orElse(null);
    }
}
