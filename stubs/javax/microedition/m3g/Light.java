/* Stand-in for the M3G (JSR 184) renderer, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class Light extends Node {
    public static final int AMBIENT = 128;

    public void setColor(int rgb) {
    }

    public void setIntensity(float intensity) {
    }

    /**
     * Ignored; M3G sets the light type.
     */
    public void setMode(int mode) {
    }

    public void setSpotAngle(float angle) {
    }
}
