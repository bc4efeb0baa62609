/* Stand-in for the M3G (JSR 184) renderer, which no registry serves: only the members the game calls; it draws nothing. */
package javax.microedition.m3g;

public class Mesh extends Node {
    /**
     * Ignores its arguments, unlike M3G.
     */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
    }
}
