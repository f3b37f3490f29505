/* Stand-in for the game's camera: where the frame is seen from. */
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public class Camera {
    Vec3 position = new Vec3(0, 0, 0);

    public Vec3 position() { return position; }
}
