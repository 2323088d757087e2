/*
 * Builds and runs a chest menu listing the crafting stations a player may open. openStationGUI
 * lays out border items and station icons from the "gui.stations.pattern" config rows. The click
 * handler rebuilds the same filtered, weight-sorted station list, so a clicked slot maps back to
 * the station shown there. Every menu built here carries a LamCraftingHolder tagged "stations",
 * which is how the click, drag and close handlers pick it out among all inventory events. The
 * constructor registers the object as a listener, so building it is enough to start handling
 * events.
 */
package org.obvoza.lamCrafting.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.obvoza.lamCrafting.LamCrafting;
import org.obvoza.lamCrafting.gui.holder.LamCraftingHolder;
import org.obvoza.lamCrafting.station.CraftingStation;

public class StationGUI implements Listener {
    private final LamCrafting plugin;
    /**
     * Colour codes are translated once in the constructor, so a title change in config only shows
     * in menus built by a new StationGUI.
     */
    private final String guiTitle;
    private final GUISettings guiSettings;

    public StationGUI(LamCrafting plugin) {
        this.plugin = plugin;
        this.guiSettings = new GUISettings(plugin);
        this.guiTitle = ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("gui.stations.title", "&8Crafting Stations"));
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void openStationGUI(Player player) {
        // Check if station GUI is enabled in config
        if (!plugin.getConfig().getBoolean("gui.stations.enabled", true)) {
            // When the menu is disabled in config the call returns without sending the player any
            // message.
            return;
        }

        // The "stations" holder tag is what the event handlers below test for, and the inventory
        // size comes from the "stations" layout in GUISettings.
        Inventory inv = Bukkit.createInventory(new LamCraftingHolder("stations"),
                guiSettings.getInventorySize("stations"), guiTitle);

        // Apply the GUI pattern
        guiSettings.applyPattern(inv, "stations");

        // Get all visible stations
        List<CraftingStation> stations = plugin.getStationManager().getStations().stream()
                .filter(CraftingStation::isEnabled)
                .filter(station -> !station.isHidden())
                .filter(station -> station.getPermission() == null ||
                        player.hasPermission(station.getPermission()))
                .sorted((s1, s2) -> Integer.compare(s2.getWeight(), s1.getWeight()))
                .collect(Collectors.toList());

        // Fill the stations according to the pattern
        List<String> pattern = plugin.getConfig().getStringList("gui.stations.pattern");
        // The list above keeps enabled, non-hidden stations the player may use, where a null
        // permission means open to all. It is sorted by weight, highest first, so weights 5, 0 and
        // 2 come out as 5, 2, 0. Each pattern string is then read as one 9-slot row of the menu.
        for (int row = 0; row < pattern.size(); row++) {
            String line = pattern.get(row);
            for (int col = 0; col < line.length(); col++) {
                char c = line.charAt(col);
                // Example: row 2, column 4 gives slot 2 * 9 + 4 = 22.
                int slot = row * 9 + col;
                // Characters other than '#' and 'S' leave whatever applyPattern already put in
                // that slot.
                switch (c) {
                    case '#':
                        inv.setItem(slot, guiSettings.getStationBorderItem());
                        break;
                    case 'S':
                        // The slot's position in the configured station-slot list picks the
                        // station, so the n-th listed slot shows the n-th station. Slots past the
                        // number of stations keep what the pattern placed there.
                        int index = guiSettings.getStationSlots().indexOf(slot);
                        if (index < stations.size()) {
                            inv.setItem(slot, createStationIcon(stations.get(index)));
                        }
                        break;
                }
            }
        }

        player.openInventory(inv);
    }

    /**
     * An "itemedit:" prefix looks up a custom item by the text after its 9 characters, so
     * "itemedit:ruby" gives "ruby". Any other string is taken as a Material name in any case. An
     * unknown custom item or material falls back to a barrier.
     */
    private ItemStack createStationIcon(CraftingStation station) {
        plugin.getWrapper().logDebug("Creating icon for station: " + station.getId());
        ItemStack icon;
        String iconStr = station.getIcon();

        if (iconStr.startsWith("itemedit:")) {
            String itemId = iconStr.substring(9);
            ItemStack customItem = plugin.getItemEditManager().getItem(itemId);
            if (customItem != null) {
                // The name and lore set below are applied to this clone rather than to the stack
                // the manager returned.
                icon = customItem.clone();
            } else {
                // Fallback to a default item if custom item not found
                icon = new ItemStack(Material.BARRIER);
            }
        } else {
            try {
                icon = new ItemStack(Material.valueOf(iconStr.toUpperCase()));
            } catch (IllegalArgumentException e) {
                icon = new ItemStack(Material.BARRIER);
            }
        }

        ItemMeta meta = icon.getItemMeta();
        // The "&f" prefix shows the station title in white unless the title sets its own colour.
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&f" + station.getName()));

        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add("§7Click to open!");
        meta.setLore(lore);

        icon.setItemMeta(meta);
        return icon;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only views whose top inventory carries a "stations" holder are handled, and every other
        // inventory passes through untouched.
        if (!(event.getInventory().getHolder() instanceof LamCraftingHolder holder))
            return;
        if (!holder.getGuiType().equals("stations"))
            return;

        // Cancelled before any other check, so no click in either inventory moves items while this
        // menu is open.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player))
            return;

        // Clicks in the player's own inventory stop here, so the raw slot below always indexes the
        // menu.
        if (event.getClickedInventory() != event.getView().getTopInventory())
            return;

        int slot = event.getRawSlot();
        if (!guiSettings.getStationSlots().contains(slot))
            return;

        // Get all visible stations (same logic as in openStationGUI)
        List<CraftingStation> stations = plugin.getStationManager().getStations().stream()
                .filter(CraftingStation::isEnabled)
                .filter(station -> !station.isHidden())
                .filter(station -> station.getPermission() == null ||
                        player.hasPermission(station.getPermission()))
                .sorted((s1, s2) -> Integer.compare(s2.getWeight(), s1.getWeight()))
                .collect(Collectors.toList());

        // Rebuilding with the same filter and sort as openStationGUI gives the same
        // index-to-station mapping. That holds only as long as station settings and the player's
        // permissions are unchanged since the menu opened.
        int index = guiSettings.getStationSlots().indexOf(slot);
        if (index >= stations.size())
            return;

        CraftingStation station = stations.get(index);
        plugin.getWrapper().logDebug("Opening station from StationGUI: " + station.getId());

        // Stations are keyed by lower-case id in the manager
        plugin.getStationManager().openStation(player, station.getId().toLowerCase(), false);
        // The sound plays after openStation returns, including when it refused with a message.
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof LamCraftingHolder holder))
            return;
        if (holder.getGuiType().equals("stations")) {
            // Drags are cancelled outright, since one drag can place items into several menu
            // slots.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof LamCraftingHolder holder))
            return;
        if (holder.getGuiType().equals("stations")) {
            // Clearing the cursor discards any item still held on it when this menu closes.
            event.getPlayer().setItemOnCursor(null);
        }
    }
}
