/* Stand-in for the game's registry holder: a value wrapped directly. */
package net.minecraft.core;

public record Holder<T>(T value) {
    public static <T> Holder<T> direct(T value) { return new Holder<>(value); }
}
