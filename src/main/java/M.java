/*
 * MIDlet entry point: the constructor stores itself in _instance and shows a new MainCanvas;
 * startApp does nothing, and pauseApp and destroyApp only report the state change.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class M extends MIDlet {
	public static M _instance;
	public static Display _display;

	public M() {
		_instance = this;

		_display = Display.getDisplay(this);
		_display.setCurrent(new MainCanvas());
	}

	protected void startApp() throws MIDletStateChangeException {
	}

	protected void pauseApp() {
		super.notifyPaused();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		super.notifyDestroyed();
	}
}
