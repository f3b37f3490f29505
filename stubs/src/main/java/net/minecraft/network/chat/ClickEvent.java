/* Stand-in for the game's click events on text (the one the mod uses: open a link). */
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {}
}
