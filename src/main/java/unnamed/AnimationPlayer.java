/*
 * Plays an animation from one of the shared Game.spriteSheets. Each draw call draws the current frame
 * and lets the sheet advance the two-slot frameState. Each time frameState wraps back to zero
 * counts as one loop, and draw reports true once the loop budget is used up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer {
   short sheetIndex;
   short animationId;
   int worldX;
   int worldY;
   boolean useWorldPosition;
   public int loops;
   /**
    * Two counters that the sheet advances; both at zero means the animation is back at its start.
    */
   private short[] frameState;
   private int mode;

   private int ox;

   private int oy;

   public AnimationPlayer(short sheetIndex, short animationId, int worldX, int worldY, int offsetX,
                          int offsetY, boolean worldSpace, int loops, int extra) {
      oy = 0;
      this.sheetIndex = 0;
      this.animationId = 0;
      this.worldX = -100;
      this.worldY = -100;
      frameState = new short[2];
      mode = 0;
      ox = 0;
      oy = 0;
      this.sheetIndex = sheetIndex;
      this.animationId = animationId;
      this.reset();
      this.worldX = worldX;
      this.worldY = worldY;
      ox = offsetX;
      oy = offsetY;
      useWorldPosition = worldSpace;
      this.loops = loops;
      mode = 100;
   }

   public final void reset() {
      frameState[1] = 0;
      frameState[0] = 0;
   }

   public final boolean isFinished() {
      return frameState[0] == 0 && frameState[1] == 0;
   }

   /**
    * loops 0 returns true without drawing and -1 repeats forever. A positive count drops by one on
    * each wrap, so with loops 2 the second wrap returns true.
    */
   public final boolean draw(Graphics graphics, int x, int y) {
      if (loops == 0) {
         return true;
      } else {
         boolean finished = false;
         if (mode == 100) {
            SpriteSheet sheet = Game.spriteSheets[sheetIndex];
            if (sheet != null) {
               if (useWorldPosition) {
                  sheet.drawParts(graphics, animationId, frameState[0], worldX - Game.cameraX, worldY - Game.cameraY, false, false);
               } else {
                  sheet.drawParts(graphics, animationId, frameState[0], x + ox, y + oy, false, false);
               }

               sheet.advanceFrame(animationId, frameState);
            }
            if (isFinished()) {
               if (loops != -1) {
                  --loops;
               }

               if (loops == 0) {
                  finished = true;
               }
            }
         }

         return finished;
      }
   }
}
