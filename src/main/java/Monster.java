/**
 * Pet with item effects on food, fun, health, discipline and moral, plus a price, and a waiting
 * flag. The flag is cleared whenever the sprite is positioned or deactivated, and positioning also
 * unpauses it.
 */
final class Monster extends Pet {
	int moralChange,disciplineChange,foodLevel,funLevel,healthLevel,price;
	boolean waiting = false;
	public Monster(String name, int imageIndex, int frameCount, int frame,int food,	int fun, int health, int discipline, int moral, int itemPrice) {
		super(name, imageIndex, frameCount, frame);
		foodLevel = food;
		funLevel = fun;
		healthLevel = health;
		price = itemPrice;
		disciplineChange = discipline;
		moralChange = moral;
	}

	public final void setPosition(int nx, int ny) {
		super.setPosition(nx, ny);
		waiting = false;
		paused = false;
	}

	public final void deactivate() {
		active = false;
		stopMoving();
		waiting = false;
	}
}
