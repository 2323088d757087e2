package org.bukkit;

/**
 * Stand-in for Bukkit's chat colours: the colours the plug-in names, each printing as its
 * section-sign code, and the translation of alternate colour codes.
 */
public enum ChatColor {
    GRAY('7'),
    GREEN('a'),
    RED('c');

    private static final String CODES = "0123456789abcdefklmnor";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /** Turns altChar into the section sign wherever a colour or format code follows it. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altChar && CODES.indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
