/* Stand-in for the game's font: every character is 6 pixels wide. */
package net.minecraft.client.gui;

public class Font {
    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int width) { return text.substring(0, Math.max(0, Math.min(text.length(), width / 6))); }
}
