/* Stand-in for the game's interaction result: whether a use consumed the action. */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS;

    public boolean consumesAction() { return this == SUCCESS; }
}
