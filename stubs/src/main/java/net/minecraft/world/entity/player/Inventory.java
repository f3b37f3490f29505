/* Stand-in for the game's player inventory: 36 slots, the first 9 the hotbar, one of them selected. */
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Iterator;

import net.minecraft.world.item.ItemStack;

public class Inventory implements Iterable<ItemStack> {
    private final ItemStack[] slots = new ItemStack[36];
    private int selected;

    public Inventory() { Arrays.fill(slots, ItemStack.EMPTY); }

    public void setItem(int slot, ItemStack stack) { slots[slot] = stack; }

    public void setSelectedSlot(int slot) { selected = slot; }

    public int getSelectedSlot() { return selected; }

    public ItemStack getSelectedItem() { return slots[selected]; }

    @Override
    public Iterator<ItemStack> iterator() { return Arrays.asList(slots).iterator(); }
}
