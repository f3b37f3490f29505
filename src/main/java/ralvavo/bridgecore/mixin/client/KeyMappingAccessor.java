/*
 * Exposes a KeyMapping's private key field, its currently bound InputConstants.Key, through a
 * getter that Mixin generates.
 */
package ralvavo.bridgecore.mixin.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {
    @Accessor("key")
    InputConstants.Key bridgecore$getKey();
}
