/* Stand-in for the game's sound list: the sounds the mod plays. */
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final SoundEvent PUFFER_FISH_STING = SoundEvent.of("entity.puffer_fish.sting");
    public static final SoundEvent PUFFER_FISH_BLOW_UP = SoundEvent.of("entity.puffer_fish.blow_up");
    public static final Holder<SoundEvent> NOTE_BLOCK_COW_BELL = Holder.direct(SoundEvent.of("block.note_block.cow_bell"));
    public static final BlockSounds SHROOMLIGHT = new BlockSounds(Optional.of(Holder.direct(SoundEvent.of("block.shroomlight.place"))));

    private SoundEvents() {}

    /** The sounds of one kind of block. */
    public record BlockSounds(Optional<Holder<SoundEvent>> placeSound) {}
}
