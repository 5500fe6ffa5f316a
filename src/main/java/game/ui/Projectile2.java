/*
 * Ambient moving sprite that wraps an Effect and drifts across the screen. move() animates the
 * body each frame and shifts it left by stepX and down by stepY. Once the body's right edge passes
 * below 0 or its top passes limitY, advanceFrame(false) re-seeds the step and position. moveType
 * chooses the step rule and respawn spot. Types 1 and 4 report bounds from a fixed width or height
 * around body instead of the effect's own.
 */
package game.ui;

public final class Projectile2 extends Element {

	public Effect body;
	public byte speedX, speedY, stepX, stepY;
	private int width, height;
	private int spriteId, limitY, speed;
	private int shadowX, shadowY, shadowW, shadowH;
	private byte moveType;

	public Projectile2(int p_id, int p_speedX, int p_speedY, int p_moveType,
			int p_axis, int p_speed, int p_sprite, int p_limit) {
		moveType = (byte) p_moveType;
		body = new Effect(p_id, Util.randomInt(p_sprite),
				Util.randomInt(p_limit), -1);
		// Only ids 2, 229 and 242 get a size; any other id leaves width and height at 0.
		if (p_moveType == 1) {
			if (p_id == 2) {
				width = 269;
				height = 150;
			} else if (p_id == 229) {
				width = 112;
				height = 10;
			}
			// For id 2 with axis 1: x = 269 - 134 = 135 and y = limit - 75.
			body.x = (short) (p_axis * width - width / 2);
			body.y = (short) (p_limit - height / 2);
		} else if (p_moveType == 4) {
			if (p_id == 242) {
				width = 32;
				height = 146;
			}
			// Type 4 is centred on the map horizontally and stacked vertically by axis times
			// height.
			body.x = (short) (GameScreen.getInstance().mapWidth / 2);
			body.y = (short) (p_axis * height);
		}
		speedX = (byte) p_speedX;
		speedY = (byte) p_speedY;
		spriteId = p_sprite;
		limitY = p_limit;
		speed = p_speed;
		advanceFrame(true);
	}

	public Projectile2(int p_id, int p_x, int p_speedX, int p_speedY,
			int p_variant, int p_scale, int p_mode, int p_sprite, int p_limit) {
		// This form always uses move type 8 with speeds of 8 and speed 95. The spawn x is offset
		// by p_mode.
		body = new Effect(p_id, p_mode + Util.randomInt(p_sprite),
				Util.randomInt(p_limit), -1);
		moveType = speedX = speedY = 8;
		spriteId = p_sprite;
		limitY = p_limit;
		speed = 95;
		advanceFrame(true);
	}

	public final void setShadow(int p_x, int p_y, int p_w, int p_h) {
		shadowX = p_x;
		shadowY = p_y;
		shadowW = p_w;
		shadowH = p_h;
	}

	public final void setX(int p_value) {
		body.x = (short) p_value;
	}

	public final void setY(int p_value) {
		body.y = (short) p_value;
	}

	/**
	 * p_init true places the body randomly within spriteId by limitY. false is the respawn after
	 * leaving the screen.
	 */
	private void advanceFrame(boolean p_init) {
		if (moveType == 0) {
			// Each respawn re-rolls the step from Util.randomRange(1, speedX), so successive
			// passes move at different speeds.
			stepX = (byte) Util.randomRange(1, speedX);
			stepY = 0;
			if (!p_init)
				body.setPosition(spriteId + 100,
						Util.randomInt(limitY));
			else
				body.setPosition(Util
						.randomInt(spriteId), Util.randomInt(limitY));
		} else if (moveType == 1) {
			stepX = speedX;
			stepY = 0;
			if (!p_init) {
				// Jumps forward by speed widths less one step, e.g. speed 2, width 112, stepX 3
				// gives +221, so tiled strips stay contiguous.
				body.x += (short) (speed * width - stepX);
			}
		} else if (moveType == 4) {
			stepX = 0;
			stepY = speedY;
			if (!p_init) {
				// Same tiling idea as type 1, moving up by speed heights less one step.
				body.y -= (short) (speed * height - stepY);
			}
		} else if (moveType == 2) {
			stepX = (byte) Util.randomRange(1, speedX);
			stepY = (byte) Util.randomRange(1, speedY);
			if (!p_init)
				body.setPosition(
						Util.randomInt(spriteId), 0);
			else
				body.setPosition(Util.randomInt(spriteId),
						Util.randomInt(limitY));
		} else if ((moveType == 3) || (moveType == 6)) {
			stepX = (byte) Util.randomRange(1, speedX);
			stepY = (byte) (speedY + Util.randomRange(1, 5));
			if (!p_init)
				body.setPosition(
						Util.randomInt(spriteId), 0);
			else
				body.setPosition(Util.randomInt(spriteId),
						Util.randomInt(limitY));
		} else if (moveType == 8) {
			// The range includes negative values, and move subtracts stepX, so type 8 can drift
			// right as well as left.
			stepX = (byte) Util.randomRange(-speedX, speedX);
			stepY = (byte) (speedY + Util.randomRange(1, 5));
			if (!p_init)
				body.setPosition(
						Util.randomInt(spriteId), 0);
			else
				body.setPosition(Util.randomInt(spriteId),
						Util.randomInt(limitY));
		} else if (moveType == 7) {
			// stepX is not set here, so type 7 keeps whatever value stepX already holds.
			stepY = (byte) (speedY + Util.randomRange(1, 15));
			if (!p_init)
				body.setPosition(
						Util.randomInt(spriteId), 0);
			else
				body.setPosition(Util.randomInt(spriteId),
						Util.randomInt(limitY));
		} else if (moveType == 5) {
			stepX = (byte) Util.randomRange(1, speedX);
			stepY = (byte) (speedY + Util.randomRange(1, 3));
			if (!p_init)
				body.setPosition(
						Util.randomInt(spriteId), 0);
			else
				body.setPosition(Util.randomInt(spriteId),
						Util.randomInt(limitY));
		}
	}

	@Override
	public final int getMinX() {
		if (moveType == 1) {
			return body.x - width;
		}
		return body.getMinX();
	}

	@Override
	public final int getMinY() {
		if (moveType == 4) {
			return body.y - height;
		}
		return body.getMinY();
	}

	@Override
	public final int getMaxX() {
		if (moveType == 1) {
			return body.x + width;
		}
		return body.getMaxX();
	}

	@Override
	public final int getMaxY() {
		if (moveType == 4) {
			return body.y + height;
		}
		return body.getMaxY();
	}

	public final void move() {
		body.animate();
		// The test uses the body's own bounds, not the overridden getMinX and getMaxY.
		if ((body.getMaxX() < 0)
				|| (body.getMinY() > limitY)) {
			advanceFrame(false);
			return;
		}
		body.x -= stepX;
		body.y += stepY;
	}

	@Override
	public final void onEnter(Graphics g) {
		// The current translation is saved so it can be restored after clipping.
		int clipX = g.translateX, clipY = g.translateY;
		if (shadowW != 0 || shadowH != 0) {
			g.setClip(shadowX, shadowY, shadowW, shadowH);
		}
		body.drawAt(g, 0, 0);

		if (shadowW != 0 || shadowH != 0) {
			// The translation is cleared before setting a full-screen clip in absolute
			// coordinates, then the saved offset is put back.
			g.translate(-g.translateX, -g.translateY);
			g.translate(0, 0);
			g.setClip(0, 0, Game2.getInstance().screenWidth, Game2.getInstance().screenHeight);
			g.translate(clipX, clipY);
		}
	}

	@Override
	public final void onLeave(Graphics g) {
	}

	@Override
	public final String getName() {
		return null;
	}

	@Override
	public final String getLabel() {
		return null;
	}

	@Override
	public final String getTag() {
		return null;
	}

	@Override
	public final int getKind() {
		return body.getKind();
	}
}
