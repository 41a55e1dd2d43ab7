// Stand-in for Fabric API's ExtendedMenuType: a menu type whose client menu is made from the
// opening data, carried through its stream codec.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ExtendedMenuType<T extends AbstractContainerMenu, D> extends MenuType<T> {
    private final ExtendedFactory<T, D> factory;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> codec;

    public ExtendedMenuType(ExtendedFactory<T, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> codec) {
        this.factory = factory;
        this.codec = codec;
    }

    @SuppressWarnings("unchecked")
    public void encode(RegistryFriendlyByteBuf buffer, Object data) {
        codec.encode(buffer, (D) data);
    }

    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        return factory.create(containerId, inventory, codec.decode(buffer));
    }

    public interface ExtendedFactory<T extends AbstractContainerMenu, D> {
        T create(int containerId, Inventory inventory, D data);
    }
}
