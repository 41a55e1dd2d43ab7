/*
 * Drives the album screen: the first CAPACITY menu slots are photo slots, two per page, and only
 * the current page's pair is active, followed by the player's main inventory and hotbar. The page
 * index lives in a synced data slot that only the two page buttons change. On the server the
 * photos container is an AlbumInventory, so clicks, quick moves and closing save it back to the
 * album and re-check collection advancements. The player slot holding the album is locked against
 * pickup, placement and swaps. Caption edits arrive as AlbumCaption packets and are applied
 * through setCaption.
 */
package ru.galratia.meowmories;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Album-shaped storage menu with page-turn buttons and exactly two photo slots per spread. */
public final class AlbumMenu extends AbstractContainerMenu {
    public static final int WIDTH = 288;
    public static final int HEIGHT = 244;
    public static final int PHOTO_Y = 113;
    public static final int INVENTORY_X = 63;
    public static final int INVENTORY_Y = 164;
    public static final int HOTBAR_Y = 222;
    /**
     * 36 / 2 = 18 pages, numbered 0 to 17.
     */
    public static final int PAGES = AlbumCollection.CAPACITY / 2;

    private final Container photos;
    /**
     * One synced value holding the current page index, starting at 0.
     */
    private final ContainerData pageData = new SimpleContainerData(1);
    private final Inventory inventory;
    /**
     * Player inventory index of the album being viewed; it is also used to read captions.
     */
    private final int lockedInventorySlot;

    /**
     * Registers the caption payload type before the receiver that handles it. The receiver
     * forwards only to an open AlbumMenu, which then checks that the packet's menu id matches.
     */
    public static void initialize() {
        PayloadTypeRegistry.serverboundPlay().register(
                PhotoPackets.AlbumCaption.TYPE, PhotoPackets.AlbumCaption.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(
                PhotoPackets.AlbumCaption.TYPE,
                (caption, context) -> {
                    if (context.player().containerMenu instanceof AlbumMenu menu) {
                        menu.setCaption(context.player(), caption.menuId(), caption.slot(), caption.text());
                    }
                });
    }

    // Client-side constructor backed by a placeholder container.
    public AlbumMenu(int id, Inventory inventory, Integer slotId) {
        // The placeholder is not an AlbumInventory, so every save and advancement path skips it.
        this(id, inventory, slotId, new SimpleContainer(AlbumCollection.CAPACITY));
    }

    public AlbumMenu(int id, Inventory inventory, int slotId, ItemStack album) {
        this(id, inventory, slotId, new AlbumInventory(inventory, slotId, album));
    }

    private AlbumMenu(int id, Inventory inventory, int slotId, Container photos) {
        super(ModMenus.PHOTO_ALBUM, id);
        this.inventory = inventory;
        this.lockedInventorySlot = slotId;
        this.photos = photos;
        this.addDataSlots(pageData);

        // Menu slot index equals container index here: page p uses slots 2p (left, x 20) and 2p +
        // 1 (right, x 156). For example, page 3 uses slots 6 and 7. quickMoveStack and setCaption
        // rely on this mapping.
        for (int page = 0; page < PAGES; page++) {
            for (int side = 0; side < 2; side++) {
                final int slot = page * 2 + side;
                this.addSlot(new Slot(photos, slot, side == 0 ? 20 : 156, PHOTO_Y) {
                    @Override public boolean mayPlace(ItemStack stack) { return stack.is(ModItems.CAT_PHOTO); }
                    @Override public int getMaxStackSize() { return 1; }
                    // Slot 7 is active only while page() is 3; inactive slots are hidden and
                    // rejected by the click and drag overrides.
                    @Override public boolean isActive() { return AlbumMenu.this.page() == slot / 2; }
                });
            }
        }

        // Main inventory indices 9 to 35 become menu slots 36 to 62, and hotbar indices 0 to 8
        // become menu slots 63 to 71.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                this.addPlayerSlot(column + (row + 1) * 9, INVENTORY_X + column * 18, INVENTORY_Y + row * 18);
        for (int column = 0; column < 9; column++)
            this.addPlayerSlot(column, INVENTORY_X + column * 18, HOTBAR_Y);

        // Runs once on open so advancements already earned by the album's contents are awarded
        // immediately.
        checkCollection();
        // Send the map data of stored photos so the client can draw them.
        if (inventory.player instanceof ServerPlayer player) {
            for (int slot = 0; slot < AlbumCollection.CAPACITY; slot++) {
                PhotoCapture.sendMaps(player, photos.getItem(slot));
            }
        }
    }

    private void addPlayerSlot(int inventorySlot, int x, int y) {
        this.addSlot(new Slot(inventory, inventorySlot, x, y) {
            // Blocks moving the album stack itself, which would otherwise detach the
            // AlbumInventory while it is open.
            @Override public boolean mayPickup(Player player) { return getContainerSlot() != lockedInventorySlot; }
            @Override public boolean mayPlace(ItemStack stack) { return getContainerSlot() != lockedInventorySlot; }
        });
    }

    /** Prevents the item represented by this menu from being dragged out of or into itself. */
    public boolean isLocked(Slot slot) {
        // Only a player inventory slot can match; photo slots share index numbers but belong to a
        // different container.
        return slot.container == inventory && slot.getContainerSlot() == lockedInventorySlot;
    }

    public int page() { return pageData.get(0); }
    public ItemStack photoOnPage(int side) { return photos.getItem(page() * 2 + side); }

    public String caption(int side) {
        // Reads from the inventory slot rather than the stored album reference, so the client sees
        // whatever stack was last synced into that slot.
        return AlbumCaptions.get(inventory.getItem(lockedInventorySlot), page() * 2 + side);
    }

    /** Applies a caption edit sent by the client for a photo on the current page. */
    private void setCaption(ServerPlayer player, int containerId, int slot, String text) {
        // Rejects edits for another menu, for a slot off the current page, or when there is no
        // attached AlbumInventory. For example, on page 2 only slots 4 and 5 are accepted.
        if (containerId != this.containerId || !stillValid(player)
                || slot < 0 || slot >= AlbumCollection.CAPACITY || slot / 2 != page()
                || !(photos instanceof AlbumInventory albumInventory) || !albumInventory.isAttached()) {
            return;
        }
        AlbumCaptions.set(albumInventory.album(), slot, text);
        inventory.setChanged();
        broadcastChanges();
        // This menu holds no offhand slot, so the inventory menu sends an offhand album's new
        // caption to the client, which reads its captions from there.
        player.inventoryMenu.broadcastChanges();
    }

    /** Button 0 turns back; button 1 turns forward. */
    @Override
    public boolean clickMenuButton(Player player, int button) {
        // Page turns happen only on the server; the new index reaches the client through the data
        // slot.
        if (!stillValid(player) || !(player instanceof ServerPlayer) || button < 0 || button > 1) return false;
        // On page 0, button 0 clamps back to 0 and returns false; on page 17, button 1 clamps to
        // 17 likewise.
        int nextPage = Math.clamp(page() + (button == 0 ? -1 : 1), 0, PAGES - 1);
        if (nextPage == page()) return false;
        pageData.set(0, nextPage);
        broadcastChanges();
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client placeholder only needs the same living player; a server album menu also
        // closes once the album is detached.
        return player == inventory.player && player.isAlive()
                && (!(photos instanceof AlbumInventory albumInventory) || albumInventory.isAttached());
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (!stillValid(player)) return;
        // Negative ids, such as clicks outside the window, skip this check and go to the default
        // handling.
        if (slotId >= 0 && slotId < this.slots.size()
                && (isLocked(this.slots.get(slotId)) || !this.slots.get(slotId).isActive())) return;
        // For a swap, button is the player inventory index of the hotbar key or offhand, so this
        // blocks swapping into or out of the album's own slot.
        if (input == ContainerInput.SWAP && button == lockedInventorySlot) return;
        super.clicked(slotId, button, input, player);
        // Every accepted click persists the grid and re-checks advancements.
        save();
    }

    @Override
    public boolean canDragTo(Slot slot) {
        return slot.isActive() && !isLocked(slot) && super.canDragTo(slot);
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return slot.isActive() && !isLocked(slot) && super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotId) {
        if (!stillValid(player) || slotId < 0 || slotId >= this.slots.size()) return ItemStack.EMPTY;
        Slot slot = this.slots.get(slotId);
        if (!slot.isActive() || isLocked(slot) || !slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;

        ItemStack slotStack = slot.getItem();
        ItemStack original = slotStack.copy();
        boolean moved;
        // Photo slots 0 to 35 move into player slots 36 to 71, filling from the end. Player slots
        // move only cat photos, and only into the current page's two slots.
        if (slotId < AlbumCollection.CAPACITY) {
            moved = moveItemStackTo(slotStack, AlbumCollection.CAPACITY, this.slots.size(), true);
        } else {
            if (!slotStack.is(ModItems.CAT_PHOTO)) return ItemStack.EMPTY;
            moved = moveItemStackTo(slotStack, page() * 2, page() * 2 + 2, false);
        }
        if (!moved) return ItemStack.EMPTY;
        // An emptied slot is cleared through setByPlayer; a partly moved stack just marks the slot
        // changed.
        if (slotStack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        slot.onTake(player, slotStack);
        save();
        return original;
    }

    private void save() {
        if (photos instanceof AlbumInventory albumInventory) {
            albumInventory.save();
            checkCollection();
        }
    }

    /** Awards the collection advancements earned by the album's current contents. */
    private void checkCollection() {
        if (!(photos instanceof AlbumInventory albumInventory) || !albumInventory.isAttached()
                || !(inventory.player instanceof ServerPlayer player)) {
            return;
        }

        List<ItemStack> photoItems = photoItems();
        // Any stored photo earns the root advancement.
        if (photoCount() > 0) ModAdvancements.award(player, "root");
        boolean firstSpread = false;
        // A spread counts once both its slots are filled on any page, not only the current one.
        for (int spread = 0; spread < PAGES; spread++) {
            if (!photoItems.get(spread * 2).isEmpty() && !photoItems.get(spread * 2 + 1).isEmpty()) {
                firstSpread = true;
                break;
            }
        }
        if (firstSpread) ModAdvancements.award(player, "first_spread");

        int coats = AlbumCollection.countStandardCoats(photoVariants());
        if (coats >= 5) ModAdvancements.award(player, "five_cats");
        // Requires all 11 standard coats; a secret coat photo cannot stand in for one.
        if (coats == AlbumCollection.STANDARD_COATS) ModAdvancements.award(player, "all_cats");

        // Three distinct perfect standard coats, or three distinct scene biomes, earn these two
        // advancements.
        if (AlbumCollection.countPerfectCoats(photoItems) >= 3) ModAdvancements.award(player, "perfect_collection");
        if (AlbumCollection.countSceneBiomes(photoItems) >= 3) ModAdvancements.award(player, "three_biomes");
    }

    private List<ItemStack> photoItems() {
        List<ItemStack> stacks = new ArrayList<>(AlbumCollection.CAPACITY);
        for (int slot = 0; slot < AlbumCollection.CAPACITY; slot++) stacks.add(photos.getItem(slot));
        return stacks;
    }

    /**
     * Saves before the parent's close handling so the final grid reaches the album.
     */
    @Override public void removed(Player player) { save(); super.removed(player); }

    public int photoCount() {
        int total = 0;
        for (int slot = 0; slot < AlbumCollection.CAPACITY; slot++) if (!photos.getItem(slot).isEmpty()) total++;
        return total;
    }

    /**
     * Includes the secret coat, so it can reach TOTAL_COATS, while standardCoatCount stops at 11.
     */
    public int coatCount() { return AlbumCollection.countCoats(photoVariants()); }
    public int standardCoatCount() { return AlbumCollection.countStandardCoats(photoVariants()); }
    public int perfectCoatCount() { return AlbumCollection.countPerfectCoats(photoItems()); }
    public int sceneBiomeCount() { return AlbumCollection.countSceneBiomes(photoItems()); }

    /**
     * Each cat photo contributes its variant id, or "" when it has none; the counters ignore "".
     */
    private List<String> photoVariants() {
        List<String> variants = new ArrayList<>();
        for (int slot = 0; slot < AlbumCollection.CAPACITY; slot++) {
            ItemStack stack = photos.getItem(slot);
            if (stack.is(ModItems.CAT_PHOTO)) {
                variants.add(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                        .copyTag().getCompoundOrEmpty("meowmories")
                        .getStringOr("cat_variant", ""));
            }
        }
        return variants;
    }
}
