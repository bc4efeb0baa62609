/* Stand-in for the M3G (JSR 184) renderer, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public abstract class Object3D {
    /**
     * Ignored; M3G stores the id.
     */
    public void setUserID(int userID) {
    }
}
