/* Stand-in for the game's input constants: a key is its device type and code. */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYBOARD, MOUSE }

    public record Key(Type type, int value) {}
}
