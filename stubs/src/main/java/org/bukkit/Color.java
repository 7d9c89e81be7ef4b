// Stand-in for the Bukkit API: Color, for the AxoMobs stand-in server.
package org.bukkit;

public final class Color {

    public static final Color RED = fromRGB(0xFF0000);

    private final int alpha, red, green, blue;

    private Color(int alpha, int red, int green, int blue) {
        for (int c : new int[] {alpha, red, green, blue}) {
            if (c < 0 || c > 255) throw new IllegalArgumentException("Colour component out of range: " + c);
        }
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha, red, green, blue); }

    public static Color fromRGB(int red, int green, int blue) { return new Color(255, red, green, blue); }

    /**
     * Bits above the low 24 are masked off here, unlike Bukkit, which rejects such an rgb value.
     */
    public static Color fromRGB(int rgb) { return new Color(255, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF); }

    public int asRGB() { return (red << 16) | (green << 8) | blue; }
    public int asARGB() { return (alpha << 24) | asRGB(); }

    @Override
    public boolean equals(Object o) { return o instanceof Color c && c.asARGB() == asARGB(); }

    @Override
    public int hashCode() { return asARGB(); }

    @Override
    public String toString() { return "Color[A" + alpha + ",R" + red + ",G" + green + ",B" + blue + "]"; }
}
