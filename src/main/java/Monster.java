final class Monster extends Pet {
	int growthRate,hungerRate,foodLevel,funLevel,healthLevel,ageLevel;
	boolean waiting = false;
	public Monster(String name, int startSprite, int div, int nGC,int h,	int g, int gS, int hS, int fotoWidth, int wohlbefinden) {
		super(name, startSprite, div, nGC);
		foodLevel = h;
		funLevel = g;
		healthLevel = gS;
		ageLevel = wohlbefinden;
		hungerRate = hS;
		growthRate = fotoWidth;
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
