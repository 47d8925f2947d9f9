/*
 * Random helpers over one shared Random. randomBelow returns 0 to n-1, and oneIn is true about
 * once in n. Any n of zero or less counts as 1.
 */
import java.util.Random;

final class RandomUtil {
	
	static Random r = new Random();
	
	public static boolean oneIn(int n) {
		if (n <= 0) {
			n = 1;
		}
		if (Math.abs(r.nextInt() % (n)) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static int randomBelow(int n) {
		if (n <= 0) {
			n = 1;
		}
		return Math.abs(r.nextInt() % (n));
	}
}
