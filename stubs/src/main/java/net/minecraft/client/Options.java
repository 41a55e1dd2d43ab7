// Stand-in for Minecraft's Options: the use key, the registered key mappings and the view.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", -1, KeyMapping.Category.register(Identifier.withDefaultNamespace("gameplay")));
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUse));
    public CameraType cameraType = CameraType.FIRST_PERSON;
    public int fov = 70;

    public CameraType getCameraType() {
        return cameraType;
    }
}
