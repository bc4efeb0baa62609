/* Stand-in for the M3G (JSR 184) renderer, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    public static final int DITHER = 4;
    public static final int TRUE_COLOR = 8;
    private static Graphics3D instance;
    private Graphics target;

    public static Graphics3D getInstance() {
        if (instance == null) instance = new Graphics3D();
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    /** Fills the bound target with the background colour: the one pixel work this stand-in does. */
    public void clear(Background background) {
        if (target != null) {
            target.setColor(background == null ? 0 : background.color);
            target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
        }
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void resetLights() {
    }

    /**
     * Always 0 here; M3G returns the light's index.
     */
    public int addLight(Light light, Transform transform) {
        return 0;
    }

    /**
     * Draws nothing, unlike M3G.
     */
    public void render(World world) {
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
    }
}
