// Stand-in for Minecraft's KeyEvent: a key press with GLFW key codes.
package net.minecraft.client.input;

public record KeyEvent(int key) {
    public boolean isEscape() {
        return key == 256;
    }

    public boolean isConfirmation() {
        return key == 257 || key == 335;
    }

    public boolean isCycleFocus() {
        return key == 258;
    }
}
