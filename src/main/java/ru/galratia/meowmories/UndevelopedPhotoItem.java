package ru.galratia.meowmories;

import net.minecraft.world.item.Item;

/**
 * A negative from a compact or film camera, waiting to be developed.
 */
public final class UndevelopedPhotoItem extends Item {
	/**
	 * No behaviour of its own; the negative's data lives in components.
	 */
	public UndevelopedPhotoItem(Properties properties) {
		super(properties);
	}
}
