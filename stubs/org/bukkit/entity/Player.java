package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;

/**
 * Stand-in for an online player: name, offline-mode UUID, permissions (ops hold all, others what
 * was granted), the messages sent to them, inventory, XP level, metadata, the cursor and the menu
 * they have open. Opening a menu over another, or closing it, calls InventoryCloseEvent for the
 * one left; a click that no handler cancels swaps the clicked slot with the cursor, and a drag
 * that no handler cancels spreads the cursor over the dragged slots.
 */
public class Player implements HumanEntity, CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, MetadataValue> metadata = new HashMap<>();
    private boolean op;
    private int level;
    private InventoryView openMenu;
    private ItemStack cursor;

    public Player(String name) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Grants one permission node, as a permissions plug-in would. */
    public void grant(String permission) {
        permissions.add(permission);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    /** The messages sent since the last call. */
    public List<String> takeMessages() {
        List<String> taken = new ArrayList<>(messages);
        messages.clear();
        return taken;
    }

    public boolean performCommand(String commandLine) {
        return Bukkit.dispatchCommand(this, commandLine);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The open menu, or the player's own inventory view when none is open. */
    public InventoryView getOpenInventory() {
        return openMenu != null ? openMenu : new InventoryView(this, inventory);
    }

    /** Whether a menu other than the player's own inventory is open. */
    public boolean hasMenuOpen() {
        return openMenu != null;
    }

    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openMenu = new InventoryView(this, inventory);
        return openMenu;
    }

    public void closeInventory() {
        if (openMenu != null) {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(openMenu));
            openMenu = null;
        }
    }

    /** Clicks a raw slot of the open view: the menu's slots first, then the player's own. */
    public InventoryClickEvent click(int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(getOpenInventory(), rawSlot);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            ItemStack picked = event.getClickedInventory().getItem(event.getSlot());
            event.getClickedInventory().setItem(event.getSlot(), cursor);
            cursor = picked;
        }
        return event;
    }

    /**
     * Drags the cursor across raw slots of the open view. Each slot that is empty or holds a
     * similar stack gets an equal share, up to a full stack; the rest stays on the cursor.
     */
    public InventoryDragEvent drag(int... rawSlots) {
        InventoryView view = getOpenInventory();
        InventoryDragEvent event = new InventoryDragEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || cursor == null) {
            return event;
        }
        int share = cursor.getAmount() / rawSlots.length;
        int left = cursor.getAmount();
        for (int rawSlot : rawSlots) {
            Inventory inventory = view.getInventory(rawSlot);
            int slot = view.convertSlot(rawSlot);
            ItemStack stack = inventory.getItem(slot);
            if (share > 0 && (stack == null || stack.isSimilar(cursor))) {
                int held = stack == null ? 0 : stack.getAmount();
                int moved = Math.min(share, PlayerInventory.MAX_STACK - held);
                ItemStack placed = cursor.clone();
                placed.setAmount(held + moved);
                inventory.setItem(slot, placed);
                left -= moved;
            }
        }
        cursor.setAmount(left);
        cursor = left > 0 ? cursor : null;
        return event;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item;
    }

    public void setMetadata(String key, MetadataValue value) {
        metadata.put(key, value);
    }

    public List<MetadataValue> getMetadata(String key) {
        return metadata.containsKey(key) ? List.of(metadata.get(key)) : List.of();
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public Location getLocation() {
        return new Location();
    }

    /** The stand-in server plays no sound. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }
}
