/*
 * The MIDlet entry point. The constructor builds the game canvas and a help form. startApp shows
 * the canvas and starts a timer that fires a TickTask every 50 ms, and pauseApp cancels that
 * timer. Any back, stop or exit command from the help form returns to the canvas.
 */
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class genEx_EN_Sony_Hi extends MIDlet implements
CommandListener {
	public Display display;
	public AlienCanvas canvas;
	private Timer timer;
	private TickTask timerTask;
	static final Command backCommand = new Command(Strings.labelBack, Command.BACK,1);

	Form helpForm = null;

	public genEx_EN_Sony_Hi() {
		display = Display.getDisplay(this);
		canvas = new AlienCanvas(this);
		// Text
		helpForm = new Form("help");
		helpForm.append(Strings.helpIntro);
		helpForm.append(Strings.helpStats);
		helpForm.addCommand(backCommand);
		helpForm.setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		// Back, stop and exit all lead to the canvas, and every other command type is ignored.
		switch (c.getCommandType()) {
		case Command.BACK:
			display.setCurrent(canvas);
			break;
		case Command.STOP:
			display.setCurrent(canvas);
			break;
		case Command.EXIT:
			display.setCurrent(canvas);
			break;
		default:
			break;
		}
	}

	public void startApp() {
		display.setCurrent(canvas);
		startTimer();
	}

	public void pauseApp() {
		// A cancelled Timer cannot be scheduled again, which is why startTimer always creates a
		// new one.
		timer.cancel();
	}

	public void destroyApp(boolean unconditional) {
	}

	public final void exitApp() {
		destroyApp(true);
		// Tells the application manager that the MIDlet has ended.
		notifyDestroyed();
	}

	public final void startTimer() {
		// updatet alle 50ms Bildshirm
		timer = new Timer();
		timerTask = new TickTask(canvas);
		// The delay of 0 runs the first tick at once.
		timer.schedule(timerTask, 0, 50);
	}
}
