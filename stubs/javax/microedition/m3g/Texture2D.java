/* Stand-in for the M3G (JSR 184) renderer, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    public static final int FILTER_NEAREST = 209;
    public static final int FUNC_REPLACE = 228;
    public static final int WRAP_CLAMP = 240;

    /**
     * Any size is accepted here; M3G requires power-of-two image dimensions.
     */
    public Texture2D(Image2D image) {
    }

    public void setBlending(int func) {
    }

    public void setFiltering(int levelFilter, int imageFilter) {
    }

    public void setWrapping(int wrapS, int wrapT) {
    }
}
