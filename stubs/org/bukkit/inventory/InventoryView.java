package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * Stand-in for what a player has open: a top inventory above the player's own.
 */
public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public String getTitle() {
        return top.getTitle();
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    /** The inventory that a raw slot lies in: the top one's slots first, then the player's. */
    public Inventory getInventory(int rawSlot) {
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /** The slot within the inventory that a raw slot lies in. */
    public int convertSlot(int rawSlot) {
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }

    public HumanEntity getPlayer() {
        return player;
    }
}
