/*
 * Runs a key-entry sequence configured from entity attributes: each step has a prompt text, a text
 * listing the expected keys, and an optional effect. updateAi builds the steps and effect players,
 * then attach records the static instance and loads the first step's keys once per initialization.
 * handleKey matches incoming keys against the expected codes and moves through the steps until the
 * sequence is finished. draw shows either a blinking, possibly scrolling prompt banner (text mode)
 * or the current step's effect, then after the last step shows a final text or effect and calls
 * reset, which clears initialized for the next run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessagePanel extends Sprite2 {
   public static MessagePanel instance = new MessagePanel();
   private boolean stopOnMismatch;
   public boolean textMode;
   /**
    * Holds three shorts per step: the prompt text id, the expected-keys text id, and the effect
    * value given to addItem.
    */
   private short[] sequence;
   private short sequenceLength;
   private short finalTextId;
   /**
    * Filled in order by addItem. draw uses items[index] during the steps and items[activeCount]
    * once finished, so activeCount counts the step items added ahead of the final one.
    */
   private AnimationPlayer[] items;
   private byte activeCount;
   private int index = 0;
   /**
    * Holds the key codes of the current step; matchIndex is the position of the next key to match.
    */
   private int[] expected;
   private int matchIndex;
   public static boolean initialized;
   private static int textColor = 3143407;
   private static int colorTimer = 0;
   private static boolean scrolling = false;
   private static int scrollX = 0;
   /**
    * Outside text mode this counts key presses; in text mode, once finished, it counts the draw
    * calls before reset.
    */
   private int idleCount;
   private boolean finished;

   /**
    * Returns the slot used, or -1 when every slot is already filled.
    */
   private int addItem(short sheet, short animation, int x, int y, byte lifetime) {
      for(int i = 0; i < this.items.length; ++i) {
         if (this.items[i] == null) {
            this.items[i] = new AnimationPlayer(sheet, animation, x, y, 0, 0, false, lifetime, 100);
            return i;
         }
      }

      return -1;
   }

   /**
    * Clearing initialized makes the next attach reload the expected keys.
    */
   private void reset() {
      initialized = false;
      this.setFlags(8192);
      this.clearFlags(8);
      if (this.items != null) {
         int length = this.items.length;

         while(--length > 0) {
            if (this.items[length] != null) {
               this.items[length] = null;
            }
         }
      }

      this.items = null;
   }

   public MessagePanel() {
   }

   // key codes expected for the current step; 'a' and 'b' stand for 6 and 7
   private void loadExpected() {
      // Each character's code becomes a key code, so the text "52a" gives {53, 50, 6}.
      int[] key = new int[Game.texts[this.sequence[1 + 3 * this.index]].length()];

      for(int i = 0; i < key.length; ++i) {
         key[i] = Game.texts[this.sequence[1 + 3 * this.index]].charAt(i);
         if (key[i] == 97) {
            key[i] = 6;
         }

         if (key[i] == 98) {
            key[i] = 7;
         }
      }

      this.expected = key;
   }

   /**
    * Returns false only when stopOnMismatch is set and the key does not match; after the sequence
    * finishes, every key is accepted.
    */
   final boolean handleKey(int key) {
      int mapped = 50;
      if (this.finished) {
         return true;
      }

      // game actions map to numeric keypad codes
      switch(key) {
      // Action codes 1 to 5 become the character codes of '2', '8', '4', '6' and '5'.
      case 1:
         key = 50;
         break;
      case 2:
         key = 56;
         break;
      case 3:
         key = 52;
         break;
      case 4:
         key = 54;
         break;
      case 5:
         key = 53;
         break;
      default:
         break;
      }

      // Every sixth key press discards any partial match, whether or not keys were matching.
      if (!this.textMode) {
         ++this.idleCount;
         if (this.idleCount >= 6) {
            this.idleCount = 0;
            this.matchIndex = 0;
         }
      }

      // letter keys map to numeric keypad codes
      switch(key) {
      // The letter codes listed here become digit character codes; 116 leaves mapped at its
      // initial 50, which is why mapped starts there.
      case 98:
         mapped = 56;
         break;
      case 102:
         mapped = 52;
         break;
      case 103:
         mapped = 53;
         break;
      case 104:
         mapped = 54;
         break;
      case 109:
         mapped = 48;
         break;
      case 110:
         mapped = 57;
         break;
      case 114:
         mapped = 49;
         break;
      case 116:
         break;
      case 118:
         mapped = 55;
         break;
      case 121:
         mapped = 51;
         break;
      default:
         mapped = key;
         break;
      }

      // A wrong key leaves matchIndex unchanged. For example, with expected {50, 56}, action 1
      // matches 50, and action 2 then completes the step and loads the next one, or marks the
      // sequence finished after the last step.
      if (mapped == this.expected[this.matchIndex]) {
         ++this.matchIndex;
         if (this.matchIndex == this.expected.length) {
            this.matchIndex = 0;
            ++this.index;
            if (this.index >= this.sequenceLength) {
               this.finished = true;
            } else {
               this.loadExpected();
            }
         }
      } else if (this.stopOnMismatch) {
         return false;
      }

      return true;
   }

   @Override
   public final void onStateChanged() {
   }

   @Override
   public final void updateAi() {
      boolean enabled = false;
      // Attribute 16 equal to 1 enables stopOnMismatch, and attribute 15 equal to 1 enables text
      // mode.
      if (this.attributes[16] == 1) {
         enabled = true;
      }

      this.stopOnMismatch = enabled;
      enabled = false;
      if (this.attributes[15] == 1) {
         enabled = true;
      }

      this.textMode = enabled;
      // Attribute 17 gives the step count and 18 the final text id; from 19 onward the attributes
      // hold three values per step, copied into sequence.
      this.sequenceLength = this.attributes[17];
      // The extra slot holds the closing effect added after the loop.
      this.items = new AnimationPlayer[1 + this.sequenceLength];
      this.finalTextId = this.attributes[18];
      this.sequence = new short[3 * this.sequenceLength];

      for(int i = 0; i < this.sequenceLength; ++i) {
         this.sequence[0 + i * 3] = this.attributes[19 + i * 3];
         this.sequence[1 + i * 3] = this.attributes[20 + i * 3];
         this.sequence[2 + i * 3] = this.attributes[21 + i * 3];
         if (this.sequence[2 + i * 3] > 0) {
            this.addItem(Game.effectSheet, this.sequence[2 + i * 3], 0, 0, (byte)-1);
            this.activeCount = (byte)(1 + this.activeCount);
         }
      }

      // The closing effect is placed at 160, 120 with a lifetime of 1.
      this.addItem(Game.effectSheet, (short)42, 160, 120, (byte)1);
   }

   public final void draw(Graphics g) {
      int color = 3143407;
      int x = 160;
      if (this.textMode) {
         int y;
         // The banner sits at the top on screen 17 and at y 160 on other screens.
         if (Game.gameState == 17) {
            y = 0;
         } else {
            y = x;
         }

         // The colour toggles when the timer passes 5, so it changes once every seven calls.
         if (colorTimer++ > 5) {
            colorTimer = 0;
            // blink between the base colour and white
            if (textColor == color) {
               color = -1;
            }

            textColor = color;
         }

         // A strip 22 pixels tall is drawn across the full width behind the banner text.
         RandomUtil.fillAlphaRect(g, 0, y, 320, 22, -1409286144);
         StringBuffer buffer = new StringBuffer();
         String text;
         // In text mode idleCount is untouched by handleKey, so the final text shows for eleven
         // calls before reset.
         if (this.finished) {
            ++this.idleCount;
            if (this.idleCount > 10) {
               this.reset();
               return;
            }

            buffer.append(Game.texts[this.finalTextId]);
            text = buffer.toString();
         } else {
            buffer.append(Game.texts[this.sequence[0 + 3 * this.index]]);
            text = buffer.toString();
            scrolling = false;
            // Width is estimated at 14 pixels per character, so 23 characters (322) scroll and 22
            // (308) fit.
            if (14 * text.length() > 315) {
               scrolling = true;
            }

            // text too wide for the screen scrolls across it
            if (scrolling) {
               ++scrollX;
            }

            // scrollX climbs by 1 a call to 321 and then jumps to -320, so the centre x slides
            // left from 480 to -161 and wraps. scrollX is static and is not reset for prompts that
            // fit.
            if (scrollX > 320) {
               scrollX = -320;
            }

            text = buffer.toString();
            if (scrolling) {
               x = 160 - scrollX;
            }
         }

         // Anchor 17 is HCENTER|TOP in MIDP Graphics, so the text is centred on x.
         TextDraw.drawText(g, text, x, y + 5, 17, textColor);
         return;
      }

      // Outside text mode, once finished, the closing effect plays at y 120 and reset runs as soon
      // as that effect reports it has finished.
      if (this.finished) {
         if (this.items[this.activeCount] == null) {
            this.reset();
            return;
         }

         this.items[this.activeCount].draw(g, x, 120);
         if (this.items[this.activeCount].isFinished()) {
            this.reset();
            return;
         }
      } else if (this.items[this.index] != null) {
         // While steps remain, the current step's effect is drawn at y 70, if it has one.
         this.items[this.index].draw(g, x, 70);
         return;
      }

   }

   /**
    * The cast throws ClassCastException for any other entity type. The keys are loaded only when
    * initialized is false, which is the case initially and after reset.
    */
   public final void attach(Sprite2 entity) {
      instance = (MessagePanel)entity;
      if (!initialized) {
         initialized = true;
         this.loadExpected();
      }

   }

   /**
    * No frame data is supplied.
    */
   @Override
   public final byte[][] getFrameData() {
      return null;
   }

   /**
    * The panel never reports itself finished; its end is handled through reset.
    */
   @Override
   public final boolean isFinished() {
      return false;
   }
}
