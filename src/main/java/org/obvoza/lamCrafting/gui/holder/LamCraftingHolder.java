/*
 * Tags plugin-built inventories with a GUI type string that listeners compare, such as "stations",
 * and holds no inventory itself.
 */
package org.obvoza.lamCrafting.gui.holder;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class LamCraftingHolder implements InventoryHolder {
    private final String guiType;

    public LamCraftingHolder(String guiType) {
        this.guiType = guiType;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }

    public String getGuiType() {
        return guiType;
    }
}
