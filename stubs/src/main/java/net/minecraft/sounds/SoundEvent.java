/* Stand-in for the game's sound event: a sound's id. */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    static SoundEvent of(String path) { return new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", path)); }
}
