// Stand-in server console: placeholder entry point.
package org.bralevan.standin;

public final class Console {
    public static void main(String[] args) {
    }
}
