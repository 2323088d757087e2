package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

/**
 * Stand-in for a player's inventory of 36 slots, slot 0 held in the main hand. Adding merges
 * similar stacks up to 64 before it fills empty slots; adding and removing give back what did not
 * fit or was not found, by argument index.
 */
public class PlayerInventory extends Inventory {
    /**
     * Every material stacks to 64 in this stub, unlike Bukkit, whose addItem stops at each
     * material's own maximum stack size, such as 16 for ender pearls or 1 for tools.
     */
    public static final int MAX_STACK = 64;

    public PlayerInventory() {
        super(null, 36, "Crafting");
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int remaining = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < getSize() && remaining > 0; slot++) {
                    ItemStack stack = getItem(slot);
                    if (pass == 0 && stack != null && stack.isSimilar(items[i]) && stack.getAmount() < MAX_STACK) {
                        int moved = Math.min(remaining, MAX_STACK - stack.getAmount());
                        stack.setAmount(stack.getAmount() + moved);
                        remaining -= moved;
                    } else if (pass == 1 && stack == null) {
                        ItemStack placed = items[i].clone();
                        placed.setAmount(Math.min(remaining, MAX_STACK));
                        setItem(slot, placed);
                        remaining -= placed.getAmount();
                    }
                }
            }
            putLeftover(leftovers, i, items[i], remaining);
        }
        return leftovers;
    }

    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int remaining = items[i].getAmount();
            for (int slot = 0; slot < getSize() && remaining > 0; slot++) {
                ItemStack stack = getItem(slot);
                if (stack != null && stack.isSimilar(items[i])) {
                    int taken = Math.min(remaining, stack.getAmount());
                    stack.setAmount(stack.getAmount() - taken);
                    remaining -= taken;
                    if (stack.getAmount() == 0) {
                        setItem(slot, null);
                    }
                }
            }
            putLeftover(leftovers, i, items[i], remaining);
        }
        return leftovers;
    }

    private static void putLeftover(Map<Integer, ItemStack> leftovers, int index, ItemStack item, int amount) {
        if (amount > 0) {
            ItemStack leftover = item.clone();
            leftover.setAmount(amount);
            leftovers.put(index, leftover);
        }
    }

    /** Whether similar stacks add up to at least the amount. */
    public boolean containsAtLeast(ItemStack item, int amount) {
        int count = 0;
        for (ItemStack stack : getContents()) {
            if (stack != null && stack.isSimilar(item)) {
                count += stack.getAmount();
            }
        }
        return count >= amount;
    }

    /** The held stack itself, or air when the hand is empty. */
    public ItemStack getItemInMainHand() {
        // The main hand is fixed at slot 0 in this stub, unlike Bukkit, where it is whichever
        // hotbar slot the player has selected.
        ItemStack held = getItem(0);
        return held == null ? new ItemStack(Material.AIR) : held;
    }
}
