/**
 * Display state for a text label: text, visibility, x, RGB colour, last value.
 */
final class Indicator {
	String text = "leer";
	boolean visible = false;
	int x;
	int lastValue = -1000;
	int red, green, blue;

	public Indicator() {
		x = 0;
		red = 255;
		green = 255;
		blue = 255;
	}
}
