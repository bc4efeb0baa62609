import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MovingTest {
    static void at(int... pos) {
        // All six values of _posBall must match.
        assertArrayEquals(pos, Logic._posBall);
    }

    /** The ball mesh's extent along x, y and z. */
    static int[] ballSize() {
        int[] min = {Short.MAX_VALUE, Short.MAX_VALUE, Short.MAX_VALUE}, max = {Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE};
        // Vertices are x, y, z triples, so i % 3 is the axis; the ball's first vertex starts at
        // ballBufferStart * 3.
        for (int i = Level.ballBufferStart * 3; i < (Level.ballBufferStart + Level.ballBufferLength) * 3; i++) {
            min[i % 3] = Math.min(min[i % 3], bMesh.__vertFaces[i]);
            max[i % 3] = Math.max(max[i % 3], bMesh.__vertFaces[i]);
        }
        return new int[]{max[0] - min[0], max[1] - min[1], max[2] - min[2]};
    }

    @Test
    public void rollTurnJumpClimbRollOverFallAndFallOutOfTheWorld() {
        Game.start();
        Game.newGame();
        Game.play();
        at(0, 1, 8, 1, 2, -3);
        Game.move(Game.UP);
        at(1, 1, 8, 1, 2, -3);
        Game.move(Game.DOWN);
        at(0, 1, 8, 1, 2, -3);
        Game.move(Game.LEFT);
        at(0, 1, 8, -3, 2, -1);
        Game.move(Game.RIGHT);
        at(0, 1, 8, 1, 2, -3);
        Game.move(Game.UP);
        Game.move(Game.UP);
        // the wall at x 3: climb onto its face, roll over its top, down its far face, onto the floor
        Game.move(Game.UP);
        at(2, 1, 8, 2, -1, -3);
        Game.move(Game.UP);
        at(3, 2, 8, 1, 2, -3);
        Game.move(Game.UP);
        at(4, 1, 8, -2, 1, -3);
        Game.move(Game.UP);
        at(4, 1, 8, 1, 2, -3);
        // a jump: up and forward, then gravity brings it down two cells on
        MainCanvas.instance.keyPressed(Game.FIRE);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_PREJUMP, 1000);
        Game.frames(3);
        // squashed before the jump, the ball keeps its two sides alike
        int[] size = ballSize();
        // Within 1 for rounding.
        assertEquals(size[0], size[2], 1);
        // The release starts the jump.
        MainCanvas.instance.keyReleased(Game.FIRE);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_FALL, 3000);
        Game.rest();
        // Two cells on from x 4.
        at(6, 1, 8, 1, 2, -3);
        assertEquals(5, Logic._iLifes);

        // off the side: it falls out of the world and a life is gone
        Game.move(Game.RIGHT);
        Game.hold(Game.FIRE, 3);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_OUT_OF_SPACE, 5000);
        // One of 5 lives gone.
        assertEquals(4, Logic._iLifes);
        Game.waitFor(() -> Logic._iStateID == Logic.STATE_OVERVIEW_LEVEL, 5000);
        // The replay puts the ball back on the level's start.
        at(0, 1, 8, 1, 2, -3);
    }
}
