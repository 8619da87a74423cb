package ro.dornevik.main.helpers;

public class ColorUtils {

    /**
     * The colour with its alpha replaced, alpha from 0 (transparent) to 255 (opaque); e.g. alpha
     * 120 over black gives 0x78000000.
     */
    public static int withAlpha(int alpha, int color) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
