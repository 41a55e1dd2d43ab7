package ru.galratia.meowmories;

import net.minecraft.world.item.Item;

/**
 * The finished photo; its title, lore, model and image all live in the stack's components.
 */
public final class PhotoItem extends Item {
	/**
	 * No behaviour of its own; everything is read from components.
	 */
	public PhotoItem(Properties properties) {
		super(properties);
	}
}
