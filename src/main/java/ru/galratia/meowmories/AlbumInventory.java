/*
 * Mirrors a single album stack's stored grid as a CAPACITY-slot container. It loads the stack's
 * container component once, then writes the whole grid back on every change. Writes happen only
 * while that exact stack instance still occupies the owner's inventory slot as a single album.
 */
package ru.galratia.meowmories;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/** Persists the album grid into the specific item stack opened by the player. */
public final class AlbumInventory extends SimpleContainer {
    private final Inventory owner;
    private final int ownerSlot;
    private final ItemStack album;
    /**
     * Stays false until the stored contents are copied in; save returns early while it is false.
     */
    private boolean loaded;

    public AlbumInventory(Inventory owner, int ownerSlot, ItemStack album) {
        super(AlbumCollection.CAPACITY);
        this.owner = owner;
        this.ownerSlot = ownerSlot;
        this.album = album;
        album.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(getItems());
        this.loaded = true;
    }

    public boolean isAttached() {
        // Compares by identity, so moving, splitting or replacing the stack in that slot detaches
        // this container and stops further writes.
        return owner.getItem(ownerSlot) == album && album.is(ModItems.PHOTO_ALBUM) && album.getCount() == 1;
    }

    public ItemStack album() {
        return album;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        save();
    }

    public void save() {
        if (!loaded || !isAttached()) return;
        // Each save replaces the whole container component with the current grid and marks the
        // player inventory changed.
        album.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(getItems()));
        owner.setChanged();
    }
}
