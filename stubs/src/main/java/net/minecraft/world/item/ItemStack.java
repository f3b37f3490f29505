/* Stand-in for the game's item stack: an item in a slot (this host's stacks never run out). */
package net.minecraft.world.item;

public record ItemStack(Item getItem) {
    public static final ItemStack EMPTY = new ItemStack(new Item("minecraft:air"));

    /** How using the item animates the arm. */
    public ItemUseAnimation getInteractAnimation() { return ItemUseAnimation.NONE; }
}
