// Stand-in for Minecraft's EditBox: a one-line text field with a length limit and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder = text -> {
    };

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        String limited = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (!limited.equals(value)) {
            value = limited;
            responder.accept(value);
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !active)
            return false;
        if (value.length() < maxLength)
            setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    /**
     * Only Backspace (GLFW 259) is handled, and it removes the last character, if any; Minecraft's
     * box also has a cursor, selection, Delete, arrow and clipboard keys.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || event.key() != 259)
            return false;
        if (!value.isEmpty())
            setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics) {
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.text(null, value.isEmpty() && hint != null && !isFocused() ? hint.getString() : value, x + 2, y + 4, 0xFFE0E0E0, false);
    }
}
