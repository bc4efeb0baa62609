import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.Test;

public class StartTest {
    /** A stream that hands over at most one byte a read, as a resource stream may. */
    static DataInputStream trickle(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data) {
            // At most one byte a read, so a loader that takes one read as a whole block gets short
            // data.
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        });
    }

    @Test
    public void startReachesMainMenuAndKeysMoveIt() throws Exception {
        Game.start();
        assertEquals(Man.SC_MENU_MAIN, Man.iScene);
        // no save: Continue is disabled, so the menu opens on New game
        assertEquals(1, Menus.arrMenuData[Menus.INDEX_CONTROL_CURRENTITEM]);
        Game.press(Game.RIGHT);
        Game.sleep(500);
        assertEquals(2, Menus.arrMenuData[Menus.INDEX_CONTROL_CURRENTITEM]);

        // the loaders read whole blocks from streams that hand over less a read
        byte[] block = {0, 3, 7, 8, 9, 10};
        assertArrayEquals(new byte[]{7, 8, 9}, Utils.readBytesW(trickle(block)));
        // With the count given, it reads the first 3 bytes as they are.
        assertArrayEquals(new byte[]{0, 3, 7}, Dev.readByteArray(trickle(block), 3));
        Utils._dis = trickle(block);
        assertArrayEquals(new byte[]{7, 8, 9}, Utils.readBytesW());
        // the packed images of /g, the first of which the game holds as its separator
        InputStream in = StartTest.class.getResourceAsStream("/g");
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // One byte at a time to the end, giving the whole resource.
        for (int b; (b = in.read()) >= 0; ) packed.write(b);
        Utils._dis = trickle(packed.toByteArray());
        // Compared with the separator the game already holds, so both loaders must give the same
        // size.
        assertEquals(Scene._imgSeparator.getWidth(), Utils.loadImage().getWidth());
        Dev.loadImage(trickle(packed.toByteArray()), 9);
        assertEquals(Scene._imgSeparator.getHeight(), Dev.images[9].getHeight());
        Dev.images[9] = null;
    }
}
