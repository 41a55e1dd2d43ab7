// Stand-in for Minecraft's KeyMapping: a named key with its pending presses.
package net.minecraft.client;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int key;
    private int clickCount;

    /**
     * The category argument is dropped here; Minecraft's KeyMapping keeps it.
     */
    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0)
            return false;
        clickCount--;
        return true;
    }

    /** The bound key's name: the character for printable codes, else "Key <code>". */
    public Component getTranslatedKeyMessage() {
        if (key == -1)
            return Component.literal("Right Button");
        return Component.literal(key > 32 && key < 127 ? String.valueOf((char) key) : "Key " + key);
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
