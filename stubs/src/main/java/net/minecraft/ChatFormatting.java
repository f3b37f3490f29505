/* Stand-in for the game's chat formatting codes (the one the mod uses). */
package net.minecraft;

public enum ChatFormatting { BOLD }
