package com.my.city.app.circularlist;

/**
 * Screen metrics shared by the screens that size views in code: display density (pixels per dp)
 * and the screen size in pixels. UILApplication fills them from the display at start; the home
 * screens later replace dh with the height that excludes the navigation bar.
 */
public class Global {

    /** Pixels per dp. */
    public static float density = 1f;

    /** Pixels per dp (same value as density, used where a dp size is converted). */
    public static float dp = 1f;

    /** Screen width in pixels. */
    public static int dw;

    /** Screen height in pixels. */
    public static int dh;
}
