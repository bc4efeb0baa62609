/* Stand-in for the M3G (JSR 184) renderer, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class World extends Group {
    /**
     * M3G throws NullPointerException for a null camera; this stub accepts it.
     */
    public void setActiveCamera(Camera camera) {
    }

    public void setBackground(Background background) {
    }
}
