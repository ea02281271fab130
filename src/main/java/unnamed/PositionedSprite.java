/*
 * Actor animator that keeps its own screen position, starts on action 0, and draws its current
 * action and sequence frame at that position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PositionedSprite extends ActorAnimator {

    private int posX = 0;
    private int posY = 0;

    public PositionedSprite(LevelData skeleton) {
        super(skeleton);
        setAction(0);
    }

    public final void setPosX(int x) {
        this.posX = x;
    }

    public final void draw(Graphics g) {
        draw(g, this.actionId, this.sequenceIndex, this.posX, this.posY, false);
    }

    public final void setPosY(int y) {
        this.posY = y;
    }
}
