import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's full-screen canvas: hands the screen to Man for painting, key codes to Keys and Man,
 * interruptions to Man, and runs the task that Dev.newTask queued, then the frame loop.
 */
public class MainCanvas extends Canvas implements Runnable {
	public static final int TASK_LOAD = 1;

	public static MainCanvas instance;

	/*
	 * set by paint; Dev.Load_Repaint waits for it
	 */
	public static boolean bPaintOk;

	/*
	 * task queued by Dev.newTask, taken and cleared by run
	 */
	public static int _iTaskId;

	public MainCanvas() {
		instance = this;
		setFullScreenMode(true);
		// Only queued here: run takes the id and loads before starting its frame loop.
		Dev.newTask(TASK_LOAD);
	}

	protected void paint(Graphics g) {
		Dev.grScreen = g;
		Dev.switchToCanvas();
		Man.paint();
		// Set only after Man.paint returns, so a waiter sees a whole frame drawn.
		bPaintOk = true;
	}

	protected void keyPressed(int keyCode) {
		Keys.setKey(keyCode, true);
		final int iAction = Keys.getAction(keyCode);
		// bits of the actions held: Menus scrolls Help and About with them
		Man.iPressCommand |= 1 << iAction;
		Man.keyPress(keyCode, iAction);
	}

	protected void keyReleased(int keyCode) {
		Keys.setKey(keyCode, false);
		// Actions are used as bit numbers, so they must stay below 32.
		Man.iPressCommand &= ~(1 << Keys.getAction(keyCode));
	}

	protected void hideNotify() {
		Man.incomingCall();
	}

	public void run() {
		// Read once and cleared, so the queued task runs in this call only.
		final int iTaskId = _iTaskId;
		_iTaskId = 0;

		if (iTaskId == TASK_LOAD) {
			Load.doLoad();
			// the intro tune's player is there before the first paint opens the main menu
			Snd.load();
		}

		// frames: each paint runs Man.paint, which runs the logic and the scene while in game
		while (true) {
			repaint();
			// serviceRepaints waits for paint to finish, so frames never overlap; the sleep then
			// gives other threads 10 ms.
			serviceRepaints();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
