/**
 * Models a sprite that moves over the screen, driven by repeated calls to update. Its frameWidth
 * stays 0 until setSize is called, and the edge checks and the hit test depend on it. setPosition
 * activates the sprite. Velocities are distances still to travel, spent in steps whose size and
 * rate come from animSpeedX and animSpeedY. Screen bounds come from TimeUtil's static fields. The
 * sprite leaves the active state when it moves past them, when its cooldown runs out, or when
 * deactivate is called.
 */
class Pet {
	int frameWidth,x,y, frameHeight, imageIndex, frameCount, frame, velocityX, velocityY, respawnOnEdge,animSpeedX,  animTimerX,	cooldown,  animSpeedY,  	animTimerY;
	boolean paused, active, noFriction;
	String name = "Unbekannt";
	short topEdgeMode, rightEdgeMode,leftEdgeMode;

	public Pet(String petName, int image, int frames, int startFrame) {
		name = petName;
		imageIndex = image;
		frameCount = frames;
		frame = startFrame;
		paused = false;
		x = 0;
		y = 0;
		velocityX = 0;
		velocityY = 0;
		respawnOnEdge = 0;
		active = false;
		// -1 means no visibility timer, because update only counts down values above zero.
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

	public final void setSize(int imageWidth, int imageHeight) {
		frameHeight = imageHeight;
		// Splits the sprite strip evenly, so an image 120 wide with 4 frames gives frames 30 wide;
		// a frameCount of 0 throws ArithmeticException.
		frameWidth = (imageWidth / frameCount);
	}

	public void setPosition(int nx, int ny) {
		x = nx;
		y = ny;
		active = true;
	}

	public final int getLeft() {
		// Shifts x back by the strip offset of the current frame, so x 100, frameWidth 20 and
		// frame 2 give 60.
		return (x - (frameWidth * frame));
	}

	public final int getBottom() {
		return (y + frameHeight);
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
		// A positive d makes update deactivate the sprite after d ticks; 0 or a negative value
		// starts no countdown.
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
				// Only active is cleared here, so the velocity is kept; the reset to -1 stops
				// further countdown.
				active = false;
				cooldown = -1;
			}
		}
		// Animiere Bewegung
		// x-Achse
		if (animTimerX < 10) {
			// Speed 1 reaches 10 after ten calls and moves on the eleventh; speed 5 moves on every
			// third call.
			animTimerX += animSpeedX;
		} else if (active) {
			if (animSpeedX > 10) {
				// Speeds above 10 also widen each step, so 13 gives 4 pixels per step, taken every
				// second call.
				kSpeed = 1 + (animSpeedX - 10);
			}
			animTimerX = 0;
			if ((velocityX < 0) && (x < -5)) {
				if (leftEdgeMode == Strings.EDGE_BOUNCE) {
					velocityX *= -1;
				} else if (leftEdgeMode == Strings.EDGE_WRAP) {
					if (respawnOnEdge == 1) {
						// Only the random y survives, because x is overwritten right after.
						setPosition(RandomUtil.randomBelow(TimeUtil.screenWidth),	10 + RandomUtil.randomBelow(TimeUtil.horizonY - 10));
					}
					// Wrapping lands exactly frameWidth past the right edge, which is still inside
					// the 20-pixel margin of the deactivation check below, so the sprite stays
					// active.
					x = TimeUtil.screenWidth + frameWidth;
				}
			} else if ((velocityX > 0) && (x > TimeUtil.screenWidth - 10)) {
				if (rightEdgeMode == Strings.EDGE_BOUNCE) {
					velocityX *= -1;
				} else if (rightEdgeMode == Strings.EDGE_WRAP) {
					if (respawnOnEdge == 1) {
						setPosition(RandomUtil.randomBelow(TimeUtil.screenWidth),	10 + RandomUtil.randomBelow(TimeUtil.horizonY - 10));
					}
					x = -1 * (frameWidth);
				}
			}

			// The velocity works as a remaining distance: with 5 and kSpeed 2, the sprite moves 2
			// each step while the velocity drops to 3, 1 and then 0. noFriction keeps the velocity
			// unchanged, so the sprite moves forever.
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
			if ((x < -20 - frameWidth)|| (x > TimeUtil.screenWidth + frameWidth + 20)) {
				deactivate();
			}
		}
		// y-Achse
		if (animTimerY < 10) {
			animTimerY += animSpeedY;
		} else if (active){
			// The x branch may have widened kSpeed, so it is set back to 1 before the y speed is
			// applied.
			kSpeed = 1;
			if (animSpeedY > 10) {
				kSpeed = 1 + (animSpeedY - 10);
			}
			animTimerY = 0;

			if ((velocityY < 0) && (y < frameHeight * -1)) {
				if (topEdgeMode == Strings.EDGE_BOUNCE) {
					velocityY *= -1;
				} else if (topEdgeMode == Strings.EDGE_WRAP) {
					if (respawnOnEdge == 1) {
						setPosition(RandomUtil.randomBelow(TimeUtil.screenWidth),
								10 + RandomUtil.randomBelow(TimeUtil.screenHeight));
					}
					y = TimeUtil.screenHeight + frameHeight;
				}
			}
			else if ((velocityY > 0) && (y > TimeUtil.screenHeight + frameHeight)) {
				if (leftEdgeMode == Strings.EDGE_BOUNCE) {
					velocityY *= -1;
				} else if (leftEdgeMode == Strings.EDGE_WRAP) {
					if (respawnOnEdge == 1) {
						setPosition(RandomUtil.randomBelow(TimeUtil.screenWidth),	10 + RandomUtil.randomBelow(TimeUtil.screenHeight));
					}
					y = frameHeight * -1;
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
			if ((y < frameHeight * -1 - 20) || (y > TimeUtil.screenHeight + frameHeight + 20)) {
				// Unlike the x axis, this keeps the velocity.
				active = false;
			}
		}
	}

	public final boolean isMoving() {
		return ((velocityY != 0) || (velocityX != 0));
	}

	public final boolean isHit(int px) {
		// The hit test checks only the x range, with strict bounds, and ignores y; paused or
		// moving sprites never count as hit.
		return ((px > x) && (px < x + frameWidth) && !paused && !isMoving());
	}
}
