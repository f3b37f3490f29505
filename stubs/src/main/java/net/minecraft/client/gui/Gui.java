/* Stand-in for the game's in-game interface: holds the open screen. */
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public Screen screen;

    public Screen screen() { return screen; }
}
