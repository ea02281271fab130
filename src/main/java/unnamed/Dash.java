/*
 * An enemy that, in state 1, hops along a random arc and lands back at its starting height, and
 * that switches to a blinking state after 400 ticks. onStateChanged rolls the hop, processState
 * moves it each tick and handles the timeout, and draw flickers it in state 2 and hides it in
 * state 3. handleRequest pays the hero and sends the enemy to state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final public class Dash extends Enemy2 {

    private int velocity, acceleration;
    private int landingY;
    private int horizontalStep = 2;

    @Override
    public void onStateChanged() {
       
        switch (attributes[3]) {
            
            case 1:
                frameTick = 0;
                
                // For a roll r, the speed starts at r - 18 and grows by 2 each tick. With r = 4
                // the speed is -14, so y falls for 7 ticks and climbs back, reaching its start
                // after 15 ticks.
                int rand = RandomUtil.nextInt(9);
                velocity = rand - 18;
                acceleration = 2;
                int step = RandomUtil.nextInt(5);
                
                // The direction of the sideways step follows the first roll
                if (rand <= 4) {
                    step = -step;
                }
                horizontalStep = step;
                
                if (velocity != 0) {
                    landingY = attributes[9];
                }
                break;
        }

        if (3 != attributes[3]) {
            setFrame((short) 0);
        }
    }

    @Override
    public void updateAi() {
        motion = new short[15];
        // motion[14] keeps attributes[15] as the pay base that handleRequest multiplies.
        this.motion[14] = attributes[15];
        attributes[4] = attributes[3] = 0;
    }

    @Override
    public void handleRequest(BattleHero hero) {
        
        if (Game.player.partner != null) {
            Sprite partner = Game.player.partner;
            
            if (partner.motion[14] == 3) {
                // The base pay is motion[14] * (1 + bookIndex). A partner with motion[14] of 3
                // adds (10 + 10 * motion[0]) percent of that base: with a base of 5, bookIndex 1
                // and motion[0] 2, the hero gets 10 + 3 = 13. Any other partner means no money is
                // paid.
                hero.addMoney(this.motion[14] * (1 + Game.bookIndex) + (short) (this.motion[14] * (1 + Game.bookIndex) * (10 + 10 * partner.motion[0]) / 100), this);
            }
        } else {
            hero.addMoney(this.motion[14] * (1 + Game.bookIndex), this);
        }
        Game.combo = 0;
        clearFlags(16);
        setState((short) 3);
    }

    @Override
    public void draw(Graphics g, int shakeX, int shakeY) {
        
        switch (attributes[3]) {
            
            case 0:
                super.draw(g, shakeX, shakeY);
                break;
            
            case 1:
               
                super.draw(g, shakeX, shakeY);
                break;
            
            case 2:

                // Draws only when pauseTimer is a multiple of 3, so the enemy blinks in state 2.
                if (this.pauseTimer % 3 == 0) {
                    super.draw(g, shakeX, shakeY);
                }
                break;
        }
    }

    @Override
    public boolean processState() {
        
        // After 400 ticks, every state except 2 switches to 2 once. The check keeps it from
        // restarting each tick.
        if (this.frameTick >= 400 && attributes[3] != 2) {
            setState((short) 2);
        }
        ++this.frameTick;
        
        switch (attributes[3]) {
            
            case 0:
                break;
            
            case 1:

                // A step that would take y below 0 is skipped.
                if (attributes[9] + velocity >= 0) {
                    attributes[8] -= horizontalStep;
                    attributes[9] += this.velocity;
                    this.velocity += acceleration;
                }
                
                if (attributes[9] >= landingY) {
                    attributes[9] = (short) landingY;
                    setState((short) 0);
                }
                break;
            
            case 2:
                if (this.pauseTimer++ > 10 && isAtFrameStart()) {
                    clearFlags(16);
                    clearFlags(8);
                    this.setFlags(8192);
                }
                break;
            
            case 3:
                break;
        }
        
        return false;
    }
}
