/* Stand-in for the game's pose stack: a stack of translations (the only transform the mod uses). */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(0, 0, 0)); }

    public void pushPose() { Pose last = poses.peek(); poses.push(new Pose(last.x, last.y, last.z)); }

    public void popPose() { poses.pop(); }

    public void translate(double x, double y, double z) { Pose last = poses.peek(); last.x += x; last.y += y; last.z += z; }

    public Pose last() { return poses.peek(); }

    public static final class Pose {
        public double x, y, z;

        Pose(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    }
}
