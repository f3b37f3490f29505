/* Stand-in for the game's render type list (the one the mod uses). */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entityCutoutCull(Identifier texture) { return new RenderType("entity_cutout_cull", texture); }
}
