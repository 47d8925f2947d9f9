import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameTest {
	static genEx_EN_Sony_Hi midlet;
	static AlienCanvas canvas;
	static Pet2 game;

	@BeforeClass
	public static void startHost() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "genEx_EN_Sony_Hi"});
		midlet = (genEx_EN_Sony_Hi) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		Field field = AlienCanvas.class.getDeclaredField("game");
		field.setAccessible(true);
		game = (Pet2) field.get(canvas);
		long deadline = System.currentTimeMillis() + 20000;
		while (canvas.phase < 1 && System.currentTimeMillis() < deadline) Thread.sleep(50);
	}

	@Test
	public void startReachesTheMeadowWithANewPet() {
		assertEquals(1, canvas.phase);
		assertTrue(TimeUtil.screenWidth > 0);
		assertEquals(500, game.fullness);
		assertEquals(500, game.energy);
		assertEquals(500, game.health);
		assertEquals(1000, game.coins);
	}
}
