package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for a drag across an open view.
 */
public class InventoryDragEvent {
    private final InventoryView view;
    private boolean cancelled;

    /**
     * Holds no dragged slots or items, unlike Bukkit's, which exposes them.
     */
    public InventoryDragEvent(InventoryView view) {
        this.view = view;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
