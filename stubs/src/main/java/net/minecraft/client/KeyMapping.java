/* Stand-in for the game's key mapping: a binding to a key, held state and queued clicks. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    /** Every mapping the game knows: its own and those registered by mods. */
    public static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.key = new InputConstants.Key(type, keyCode);
    }

    /** Counts one press for every mapping bound to the key. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) if (mapping.key.equals(key)) mapping.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void setDown(boolean down) { isDown = down; }

    public boolean isDown() { return isDown; }

    public enum Category { MISC }
}
