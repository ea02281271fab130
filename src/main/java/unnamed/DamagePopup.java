/*
 * Shows a short-lived popup at a world position: a label row from a strip image, the digits of a
 * number, and optional outlined text. Each call to draw both renders the popup and advances its
 * animation, returning true once it is done so the caller can drop it. Types 3, 4 and 5 become
 * message bars that claim a row in a shared static table, slide in from the right edge and then
 * hold, while other types rise with slowing speed. Images load lazily on first use and stay shared
 * across popups until releaseImages clears them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DamagePopup {
   /**
    * An empty string means no text is drawn, because draw tests against "".
    */
   private String text = "";
   private int type;
   private int frame;
   private int value;
   private int screenX;
   public int screenY;
   /**
    * Each frame the popup moves by velocityY and gravity adds 1 until it reaches -1, so the steps
    * are -10, -9, …, -1 (55 pixels over 10 frames), then -1 for the remaining 12 of the 22 frames,
    * 67 pixels in all.
    */
   private int velocityY = -10;
   private int gravity = 1;
   /**
    * Bars start sliding at 18 pixels a frame, and slideDecay lowers that by 1 each frame, never
    * below 1.
    */
   private int slideSpeed = 18;
   private int slideDecay = 1;
   private int barX = 0;
   private int textWidth = 0;
   private int slot = 0;
   private Enemy2 owner;
   private static Image numberImage;
   private static Image tipImage;
   private static Image barImage;
   private static Image missImage;
   // rows taken by the sliding message bars
   private static int[] slotUsed = new int[10];

   /**
    * The constructor offsets are relative to the given point, 25 left and 55 up.
    */
   private DamagePopup(int type, int x, int y) {
      this.type = type;
      this.screenX = x - 25;
      this.screenY = y - 55;
   }

   public DamagePopup(int type, int value, int x, int y) {
      this(type, x, y);
      this.value = value;
   }

   public DamagePopup(int type, String text, int x, int y) {
      this(type, x, y);
      this.text = text;
   }

   public DamagePopup(int type, String text, int x, int y, Enemy2 owner) {
      this(type, x, y);
      this.text = text;
      this.owner = owner;
      if (this.isFloating()) {
         this.slot = 0;

         // The type parameter is reused as the loop counter. The first free row is claimed; if all
         // ten are taken, slot stays 0 without being marked.
         for(type = 0; type < slotUsed.length; ++type) {
            if (slotUsed[type] == 0) {
               this.slot = type;
               slotUsed[type] = 1;
               break;
            }
         }

         // The bar width is needed below to place barX, so the bar image may load here before draw
         // ever runs.
         if (barImage == null) {
            barImage = RandomUtil.loadImage("tiao");
         }

         this.textWidth = Resources.smallFont.stringWidth(text);
         // The text is right-aligned against a 320-pixel screen width, and the bar starts further
         // right by bar width minus text width. For example, with text width 60 and bar width 100,
         // screenX is 260 and barX is 360.
         this.screenX = 320 - this.textWidth;
         this.barX = 320 + (barImage.getWidth() - this.textWidth);
      }

   }

   /**
    * Each image is reloaded on the next draw that needs it.
    */
   public static void releaseImages() {
      tipImage = null;
      numberImage = null;
      barImage = null;
      missImage = null;
   }

   private boolean isFloating() {
      return this.type == 4 || this.type == 5 || this.type == 3;
   }

   public final boolean draw(Graphics graphics) {
      if (tipImage == null) {
         tipImage = RandomUtil.loadImage("tishiwenzi");
      }

      if (numberImage == null) {
         numberImage = RandomUtil.loadImage("suzi");
      }

      if (barImage == null) {
         barImage = RandomUtil.loadImage("tiao");
      }

      // Label rows are 13 pixels high and indexed by type, so type 2 reads from y 26; the listed
      // types draw no label.
      if (this.type != 13 && this.type != 4 && this.type != 5 && this.type != 14 && this.type != 3) {
         graphics.drawRegion(tipImage, 0, 13 * this.type, 56, 13, 0, this.screenX - Game.cameraX, this.screenY - Game.cameraY, 0);
      }

      if (this.type == 14) {
         if (missImage == null) {
            missImage = RandomUtil.loadImage("miss");
         }

         graphics.drawImage(missImage, 12 + (this.screenX - Game.cameraX), this.screenY - Game.cameraY, 0);
      }

      // A value of 0 draws no digits, because the loop exits at once.
      int remaining = this.value;

      // digits are drawn from the lowest one leftwards
      for(int i = 0; remaining > 0; ++i) {
         if (this.type != 3) {
            // Digit d is cut from x 7*d, from row 0 for types 0 and 2 and from row 10 otherwise.
            // For the value 305, the 5 lands at +47, the 0 at +40 and the 3 at +33.
            graphics.drawRegion(numberImage, 7 * (remaining % 10), this.type == 0 || this.type == 2 ? 0 : 10, 7, 10, 0, 47 + this.screenX - i * 7 - Game.cameraX, 2 + this.screenY - Game.cameraY, 0);
         }

         remaining /= 10;
      }

      if (!this.text.equals("")) {
         int textX;
         int textY;
         int color;
         if (this.isFloating()) {
            // Each row sits one small-font line higher than the one before, counting up from y
            // 176.
            int y = 176 - this.slot * Resources.smallFont.getHeight();
            int x = this.barX;
            // This places the bar's right edge 10 pixels past the text end at x + textWidth.
            graphics.drawImage(barImage, x - (-10 + (barImage.getWidth() - this.textWidth)), y - 1, 0);
            if (this.owner != null) {
               if (this.type == 3) {
                  // Type 3 uses frame 2 placed 12 pixels down; the others use frame 0 placed 5
                  // down.
                  this.owner.getAnimation().drawFrame(graphics, this.owner.attributes[7], 2, x + this.textWidth, y + 12, false);
               } else {
                  this.owner.getAnimation().drawFrame(graphics, this.owner.attributes[7], 0, x + this.textWidth, y + 5, false);
               }
            }

            textX = x - 8;
            textY = y;
            int outlineColor;
            if (this.type == 4) {
               color = 16756217;
            } else {
               color = 11395071;
            }

            if (this.type == 4) {
               outlineColor = 6030647;
            } else {
               outlineColor = 334940;
            }

            BitmapFont.drawAnchoredShadow(graphics, this.text, textX, textY, 0, color, outlineColor);
         } else {
            if (this.type != 4 && this.type != 5) {
               textX = 34 + this.screenX - Game.cameraX;
            } else {
               textX = 58 + this.screenX - Game.cameraX;
            }

            // Text on a non-bar popup follows its world position, shifted by the camera.
            textY = 1 + (this.screenY - Game.cameraY);
            BitmapFont.drawAnchoredShadow(graphics, this.text, textX, textY, 0, 11395071, 334940);
         }
      }

      boolean finished;
      if (this.isFloating()) {
         // While sliding, the frame count does not advance, so the 22-frame hold starts only after
         // arrival. With speeds 18, 17, …, a 100-pixel gap closes on the 7th frame (93 after six
         // frames, then 12 more), which can overshoot by up to one step.
         if (this.barX > this.screenX) {
            this.barX -= this.slideSpeed;
            if (this.slideSpeed != 1) {
               this.slideSpeed -= this.slideDecay;
            }

            return false;
         }

         ++this.frame;
         if (this.frame <= 22) {
            if (this.velocityY != -1) {
               this.velocityY += this.gravity;
            }

            return false;
         }

         // This frees the row for the next bar.
         slotUsed[this.slot] = 0;
         finished = true;
      } else {
         ++this.frame;
         if (this.frame <= 22) {
            this.screenY += this.velocityY;
            if (this.velocityY != -1) {
               this.velocityY += this.gravity;
            }

            return false;
         }

         finished = true;
      }

      // True signals the caller that the popup has finished.
      return finished;
   }
}
