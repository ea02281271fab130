/*
 * An entity that keeps no frame data of its own and ignores direction changes. Each AI step sets
 * attributes[7], which draw passes to drawParts, from how a shared game counter compares with
 * attributes[15].
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Indicator extends Sprite2 {

	boolean enabled = false;

	public Indicator() {
	}

	public Indicator(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public final void updateAi() {
		// Only category 16 is updated: 2 when the counter is above attributes[15], 0 when below
		// and 1 when equal.
		if (16 == Game.entityCategories[attributes[0]]) {
			short target = Game.counters[8];
			short current = attributes[15];
			if (target != current) {
				if (target > current) {
					attributes[7] = 2;
				} else {
					attributes[7] = 0;
				}
			} else {
				attributes[7] = 1;
			}
		}
	}

	@Override
	public final boolean processState() {
		checkCollision();
		return false;
	}

	@Override
	public final boolean isFinished() {
		return false;
	}

	@Override
	public final void draw(Graphics g, int offsetX, int offsetY) {
		// Category 12 is not drawn while the game state is 8 or 9. Otherwise the parts are drawn,
		// then drawPending is drawn 50 pixels higher unless flag 8192 is set, and resolveFrame is
		// skipped when flag 8 or 4 is set.
		if (12 != Game.entityCategories[attributes[0]]
			 || (Game.gameState != (byte) 8 && Game.gameState != (byte) 9)) {
				SpriteSheet sheet = getAnimation();
				if (sheet != null) {
					sheet.drawParts(g, attributes[7], frameOffset[0], offsetX,
							offsetY, hasFlag(1), false);

					if (!hasFlag(8192))
						drawPending(g, offsetX, offsetY - 50);
					if (hasFlag(8) || hasFlag(4))
						return;
					this.resolveFrame();
				}
			
		}
	}

	@Override
	public final void setDirection(short dir) {
	}

	@Override
	public final void onStateChanged() {
	}

	@Override
	public final byte[][] getFrameData() {
		return null;
	}

	@Override
	public final void syncHeading() {
	}
}
