/* Stand-in for the M3G (JSR 184) renderer, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class Material extends Object3D {
    public static final int DIFFUSE = 1024;
    public static final int SPECULAR = 4096;

    /**
     * Ignored; M3G sets that colour.
     */
    public void setColor(int target, int argb) {
    }

    public void setShininess(float shininess) {
    }
}
