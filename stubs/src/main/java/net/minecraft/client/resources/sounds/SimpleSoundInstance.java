/* Stand-in for the game's sound instance: a sound with its volume and pitch. */
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(Holder<SoundEvent> sound, float volume, float pitch) {
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float volume, float pitch) { return new SimpleSoundInstance(sound, volume, pitch); }
}
