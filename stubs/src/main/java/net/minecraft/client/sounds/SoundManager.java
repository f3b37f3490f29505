/* Stand-in for the game's sound engine: prints each sound played. */
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    private final Minecraft minecraft;

    public SoundManager(Minecraft minecraft) { this.minecraft = minecraft; }

    public void play(SimpleSoundInstance sound) {
        minecraft.print("[sound] " + sound.sound().value().location() + " volume " + sound.volume() + " pitch " + sound.pitch());
    }
}
