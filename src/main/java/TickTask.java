/*
 * Timer task that, on each tick, advances the canvas state and then asks for a repaint.
 */
import java.util.TimerTask;

final class TickTask extends TimerTask {
	private AlienCanvas canvas;

	public TickTask(AlienCanvas alienCanvas) {
		canvas = alienCanvas;
	}

	public final void run() {
		// The state is updated before the repaint request, so the next paint shows this tick's
		// changes.
		canvas.update();
		canvas.repaint();
	}
}
