// Stand-in for the Bukkit API: Color, for the AxoMobs stand-in server.
package org.bukkit;

public final class Color {

    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color BLACK = fromRGB(0x000000);
    public static final Color RED = fromRGB(0xFF0000);
    public static final Color GREEN = fromRGB(0x008000);
    public static final Color BLUE = fromRGB(0x0000FF);
    public static final Color YELLOW = fromRGB(0xFFFF00);
    public static final Color ORANGE = fromRGB(0xFFA500);
    public static final Color PURPLE = fromRGB(0x800080);
    public static final Color GRAY = fromRGB(0x808080);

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

    public static Color fromRGB(int rgb) { return new Color(255, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF); }

    public static Color fromARGB(int argb) { return new Color((argb >>> 24) & 0xFF, (argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF); }

    public int getAlpha() { return alpha; }
    public int getRed() { return red; }
    public int getGreen() { return green; }
    public int getBlue() { return blue; }
    public int asRGB() { return (red << 16) | (green << 8) | blue; }
    public int asARGB() { return (alpha << 24) | asRGB(); }

    @Override
    public boolean equals(Object o) { return o instanceof Color c && c.asARGB() == asARGB(); }

    @Override
    public int hashCode() { return asARGB(); }

    @Override
    public String toString() { return "Color[A" + alpha + ",R" + red + ",G" + green + ",B" + blue + "]"; }
}
