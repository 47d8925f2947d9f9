class Pet {
	int halfWidth,x,y, offsetY, startValue, divisor, gridCols, velocityX, velocityY, respawnOnEdge,animSpeedX,  animTimerX,	cooldown,  animSpeedY,  	animTimerY;
	boolean paused, active, noFriction;
	String name = "Unbekannt";
	short topEdgeMode, rightEdgeMode,leftEdgeMode;

	public Pet(String petName, int initialValue, int sizeDivisor, int columns) {
		name = petName;
		startValue = initialValue;
		divisor = sizeDivisor;
		gridCols = columns;
		paused = false;
		x = 0;
		y = 0;
		velocityX = 0;
		velocityY = 0;
		respawnOnEdge = 0;
		active = false;
		cooldown = -1;
		animSpeedX = 1;
		animTimerX = 0;
		animSpeedY = 1;
		animTimerY = 0;
		topEdgeMode = Strings.EDGE_IGNORE;
		rightEdgeMode = Strings.EDGE_IGNORE;
		leftEdgeMode = Strings.EDGE_IGNORE;
		noFriction = false;
	}

	public final void setSize(int width, int hOffset) {
		offsetY = hOffset;
		halfWidth = (width / divisor);
	}

	public void setPosition(int nx, int ny) {
		x = nx;
		y = ny;
		active = true;
	}

	public final int getLeft() {
		return (x - (halfWidth * gridCols));
	}

	public final int getBottom() {
		return (y + offsetY);
	}

	public final void stopMoving() {
		velocityX = 0;
		velocityY = 0;
	}

	public void deactivate() {
		active = false;
		stopMoving();
	}

	public final void setMotion(int nvX, int nvY, int asX, int asY, boolean nF) {
		velocityX = nvX;
		velocityY = nvY;
		animSpeedX = asX;
		animSpeedY = asY;
		noFriction = nF;
	}

	public final void setCooldown(int d) {
		cooldown = d;
		paused = false;
	}

	public final void update() {
		// Schrittweite fuer Sprite-Bewegung
		int kSpeed = 1;
		// Verminderen evtl. Zeit bis zum Ende der Sichtbarkeit
		if (cooldown > 0) {
			cooldown-= 1;
			if (cooldown == 0) {
				active = false;
				cooldown = -1;
			}
		}
		// Animiere Bewegung
		// x-Achse
		if (animTimerX < 10) {
			animTimerX += animSpeedX;
		} else if (active) {
			if (animSpeedX > 10) {
				kSpeed = 1 + (animSpeedX - 10);
			}
			animTimerX = 0;
			if ((velocityX < 0) && (x < -5)) {
				if (leftEdgeMode == Strings.EDGE_BOUNCE) {
					velocityX *= -1;
				} else if (leftEdgeMode == Strings.EDGE_WRAP) {
					if (respawnOnEdge == 1) {
						setPosition(RandomUtil.randomBelow(TimeUtil.screenWidth),	10 + RandomUtil.randomBelow(TimeUtil.spawnBoundX - 10));
					}
					x = TimeUtil.screenWidth + halfWidth;
				}
			} else if ((velocityX > 0) && (x > TimeUtil.screenWidth - 10)) {
				if (rightEdgeMode == Strings.EDGE_BOUNCE) {
					velocityX *= -1;
				} else if (rightEdgeMode == Strings.EDGE_WRAP) {
					if (respawnOnEdge == 1) {
						setPosition(RandomUtil.randomBelow(TimeUtil.screenWidth),	10 + RandomUtil.randomBelow(TimeUtil.spawnBoundX - 10));
					}
					x = -1 * (halfWidth);
				}
			}

			if (velocityX > 0) {
				x += kSpeed;
				if (!noFriction)
					velocityX -= kSpeed;
				if (velocityX < 0)
					velocityX = 0;
			} else if (velocityX < 0) {
				x -= kSpeed;
				if (!noFriction)
					velocityX += kSpeed;
				if (velocityX > 0)
					velocityX = 0;
			}
			// Sobald der Bildschirm verlassen wird, deaktivieren
			if ((x < -20 - halfWidth)|| (x > TimeUtil.screenWidth + halfWidth + 20)) {
				deactivate();
			}
		}
		// y-Achse
		if (animTimerY < 10) {
			animTimerY += animSpeedY;
		} else if (active){
			kSpeed = 1;
			if (animSpeedY > 10) {
				kSpeed = 1 + (animSpeedY - 10);
			}
			animTimerY = 0;

			if ((velocityY < 0) && (y < offsetY * -1)) {
				if (topEdgeMode == Strings.EDGE_BOUNCE) {
					velocityY *= -1;
				} else if (topEdgeMode == Strings.EDGE_WRAP) {
					if (respawnOnEdge == 1) {
						setPosition(RandomUtil.randomBelow(TimeUtil.screenWidth),
								10 + RandomUtil.randomBelow(TimeUtil.screenHeight));
					}
					y = TimeUtil.screenHeight + offsetY;
				}
			}
			else if ((velocityY > 0) && (y > TimeUtil.screenHeight + offsetY)) {
				if (leftEdgeMode == Strings.EDGE_BOUNCE) {
					velocityY *= -1;
				} else if (leftEdgeMode == Strings.EDGE_WRAP) {
					if (respawnOnEdge == 1) {
						setPosition(RandomUtil.randomBelow(TimeUtil.screenWidth),	10 + RandomUtil.randomBelow(TimeUtil.screenHeight));
					}
					y = offsetY * -1;
				}
			}

			if (velocityY > 0) {
				y += kSpeed;
				if (!noFriction)
					velocityY -= kSpeed;
				if (velocityY < 0)
					velocityY = 0;
			} else if (velocityY < 0) {
				y -= kSpeed;
				if (!noFriction)
					velocityY += kSpeed;
				if (velocityY > 0)
					velocityY = 0;
			}
			// Sobald der Bildschirm verlassen wird, deaktivieren
			if ((y < offsetY * -1 - 20) || (y > TimeUtil.screenHeight + offsetY + 20)) {
				active = false;
			}
		}
	}

	public final boolean isMoving() {
		return ((velocityY != 0) || (velocityX != 0));
	}

	public final boolean isHit(int px) {
		return ((px > x) && (px < x + halfWidth) && !paused && !isMoving());
	}
}
