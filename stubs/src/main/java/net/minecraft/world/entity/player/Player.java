// Stand-in for Minecraft's Player: inventory, hands, menus, cooldowns, game mode and sneaking.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import standin.Game;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final String name;
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private boolean creative;
    private boolean shiftKeyDown;

    protected Player(Level level, String name) {
        super(level, 0.6F, 1.9F);
        this.name = name;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelectedItem();
    }

    public ItemStack getOffhandItem() {
        return inventory.getItem(Inventory.OFFHAND);
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    @Override
    public boolean isSpectator() {
        // Always false in this stub, unlike the game, which derives it from the game mode.
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** The first placed block along the view within the range, else the end of the ray. */
    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition();
        // The fluids flag is ignored in this stub, unlike the game, where it lets the ray stop at
        // fluids.
        return level().clip(eye, eye.add(getViewVector(partialTick).scale(range)));
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // The sound goes to Game.record instead of being played at the player's position as in the
        // game.
        Game.record("sound " + sound.location() + " for " + name + " volume " + volume + " pitch " + pitch);
    }

    public void sendSystemMessage(Component message) {
        Game.record("chat " + message.getString());
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
