/* Stand-in for the M3G (JSR 184) renderer, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private final Transform transform = new Transform();

    public void setTransform(Transform t) {
        if (t == null) transform.setIdentity(); else transform.set(t);
    }

    public void translate(float tx, float ty, float tz) {
        transform.postTranslate(tx, ty, tz);
    }
}
