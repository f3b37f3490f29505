/*
 * Wraps SimpleSoundInstance.forUI so callers can pass either a raw SoundEvent, wrapped with
 * Holder.direct, or an existing holder. Both overloads return the instance without playing it.
 */
package ralvavo.bridgecore;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/**
 * Creates non-positional UI sounds.
 */
public final class UiSounds {
   private UiSounds() {
   }

   public static SimpleSoundInstance uiSound(SoundEvent sound, float volume, float pitch) {
      return SimpleSoundInstance.forUI(Holder.direct(sound), volume, pitch);
   }

   public static SimpleSoundInstance uiSound(Holder<SoundEvent> sound, float volume, float pitch) {
      return SimpleSoundInstance.forUI(sound, volume, pitch);
   }
}
