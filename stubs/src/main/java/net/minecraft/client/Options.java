/* Stand-in for the game's options: the movement and use keys, bound to their usual keyboard and mouse codes. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * No bindings are loaded from the saved options file here, and every key uses the misc category,
 * unlike the game's options.
 */
public class Options {
    public final KeyMapping keyUp = key("key.forward", 87);
    public final KeyMapping keyDown = key("key.back", 83);
    public final KeyMapping keyLeft = key("key.left", 65);
    public final KeyMapping keyRight = key("key.right", 68);
    public final KeyMapping keyJump = key("key.jump", 32);
    public final KeyMapping keyShift = key("key.sneak", 340);
    public final KeyMapping keySprint = key("key.sprint", 341);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, KeyMapping.Category.MISC);

    public Options() { KeyMapping.ALL.add(keyUse); }

    private static KeyMapping key(String name, int code) {
        KeyMapping mapping = new KeyMapping(name, InputConstants.Type.KEYBOARD, code, KeyMapping.Category.MISC);
        KeyMapping.ALL.add(mapping);
        return mapping;
    }
}
