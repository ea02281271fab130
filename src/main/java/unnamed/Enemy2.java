/*
 * Models a dropped pickup that hops away from its spawn point, rests where other entities can
 * touch it, and disappears after a timeout. setPosition clamps and nudges the requested point,
 * then switches to state 1, the hop that processState runs until y reaches landingY and state 0
 * begins. attributes[3] holds the state and is shared by drawing, collision and ticking. After 400
 * ticks, state 2 blinks the sprite and then removes it from Sprite.entities. handleRequest gives
 * the matching item to Game.players[0] and updates the counters in Game.entries.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Enemy2 extends Sprite2 {
   /**
    * Shared by every instance: handleRequest overwrites it with each new item, and its counter
    * loop reads the params of whatever item is stored here.
    */
   private static Item item;

   public static int typeId;
   public static int altTypeId;

   private int velocity;
   private int acceleration;

   static {
      byte[] table = {-1, 15, 2, 3, 100, 14, 6, 7, 8, 9, 10, 11};
      typeId = 26;
      altTypeId = 27;
   }

   /**
    * Landing y for the hop, copied from attributes[9] when state 1 begins; processState clamps y
    * to it.
    */
   private int landingY;
   public int[] stats = null;
   /**
    * Counts processState calls since the hop started; at 400 the entity moves into state 2.
    */
   short frameTick = 0;

   @Override
   public final void onCustomTick() {
      clearFlags(16);
      clearFlags(8);
      setFlags(8192);
   }

   @Override
   public void onStateChanged() {
      switch (attributes[3]) {
         case 0:
            attributes[4] = 0;
            break;
         // State 1 starts the hop with a negative velocity, so y first decreases, and adding
         // acceleration 2 each tick turns the motion around. If nextInt returns 0, velocity runs
         // -18, -16, ... -2, moving y by 90 over nine ticks before it heads back toward landingY.
         case 1:
            frameTick = 0;
            velocity = -18 + RandomUtil.nextInt(9);
            acceleration = 2;
            landingY = attributes[9];
            attributes[4] = 100;
            break;
         default:
            break;
      }
   }

   @Override
   public void updateAi() {
      // Builds a fresh request record. Slot 14 picks the branch in handleRequest and slot 15 is
      // the id passed to Item.create. Slot 16 starts at -1, so handleRequest takes the Item.create
      // path when slot 14 is 1.
      motion = new short[17];
      motion[14] = attributes[15];
      motion[15] = attributes[16];
      motion[16] = -1;
      attributes[3] = 0;
      attributes[4] = 0;
   }

   public void handleRequest(BattleHero hero) {
      boolean stored = true;
      // Slot 14 equal to 1 gives a kind-1 item through addNewItem, and 0 gives a kind-0 item
      // through storeItem, whose result decides removal. Any other value leaves the pickup in
      // place.
      if (motion[14] == 1) {
         if (motion[16] == 0) {
            // Only levels 90 and 190 assign stats; at any other level stats keeps its previous
            // value.
            switch (Game.player.motion[0]) {
               case 90:
                  stats = new int[]{1000, 0, 0};
                  break;

               case 190:
                  stats = new int[]{1000, 1000, 0};
                  break;

            }
         } else {
            item = Item.create((short) 1, motion[15], stats);
         }

         Game.players[0].addNewItem(item, true, this);
      } else if (motion[14] == 0) {
         item = Item.create((short) 0, motion[15], null);
         stored = Game.players[0].storeItem(item, true, this);
      } else {
         stored = false;
      }


      // Applies the same flag change as onCustomTick, but only when the addNewItem branch ran or
      // storeItem returned true.
      if (stored) {
         clearFlags(16);
         clearFlags(8);
         setFlags(8192);
      }

      // entries are stored in groups of five strings: ?, type, id, limit, count; only an item
      // stored by this call is counted
      if (stored && Game.entries != null) {

         // Steps by five so that i always points at the first string of a group. A count is
         // written back only while it stays within the limit at offset 3: with limit 3 and count
         // 3, a matching item makes 4, so the stored count stays 3.
         for (int i = 0;
              i < Game.entries.size();
              i = i + 5) {

            short entryType = Short.parseShort((String) Game.entries.elementAt(i + 1));
            short entryId = Short.parseShort((String) Game.entries.elementAt(i + 2));

            int count = Short.parseShort((String) Game.entries.elementAt(i + 4));
            if (item.params[0] == entryType && item.params[1] == entryId) {
               count++;
            }

            if (count
                  <= Short.parseShort((String) Game.entries.elementAt(i + 3))) {

               Game.entries.setElementAt(count + "", i + 4);
            }
         }
      }
   }

   @Override
   public final void setPosition(short x, short y) {
      // Clamps each coordinate into the map and places out-of-range points half a tile inside the
      // edge; with 16-pixel tiles, a negative x becomes 8.
      if (x < 0) {
         x = (short) (Game.tileMap.getTileWidth() >> 1);
      }

      if (x > Game.tileMap.getPixelWidth()) {
         x = (short) (Game.tileMap.getPixelWidth() - (Game.tileMap.getTileWidth() >> 1));
      }

      if (y < 0) {
         y = (short) (Game.tileMap.getTileHeight() >> 1);
      }

      if (y > Game.tileMap.getPixelHeight()) {
         y = (short) (Game.tileMap.getPixelHeight() - (Game.tileMap.getTileHeight() >> 1));
      }

      int tileWidth;
      int halfTileWidth = (tileWidth = Game.tileMap.getTileWidth()) >> 1;
      int tileHeight = Game.tileMap.getTileHeight();
      // A point up to two tiles left of the camera edge is pulled just inside the view: with
      // cameraX 100 and 16-pixel tiles, any x from 69 to 100 becomes 108. The 320-pixel test does
      // the same at the right edge.
      if (x <= Game.cameraX && x > Game.cameraX - (tileWidth << 1)) {
         x = (short) (Game.cameraX + halfTileWidth);
      } else if (x >= 320 + Game.cameraX && x < 320 + Game.cameraX + (tileWidth << 1)) {
         x = (short) (320 + Game.cameraX - halfTileWidth);
      }

      // scan the surrounding 3x3 tiles, stopping at the first one that fails the check
      boolean found = false;
      // The scan runs only when the clamped tile is blocked. x and y keep the offsets the scan
      // applied, so the entity is placed where the scan stopped, not at the clamped point.
      search:
      if (Game.tileMap.isBlocked(x, y)) {
         x = (short) (x + tileWidth);
         y = (short) (y + tileHeight);
         int row = 0;

         while (true) {
            if (row >= 3) {
               break search;
            }

            for (int col = 0; col < 3; ++col) {
               if ((row != 1 || col != 1) && !Game.tileMap.isBlocked(x, y)) {
                  found = true;
                  break;
               }

               x = (short) (x - tileWidth);
            }

            if (found) {
               break search;
            }

            x = (short) (x + 3 * tileWidth);
            y = (short) (y - tileHeight);
            ++row;
         }
      }

      super.setPosition(x, y);
      setFlags(8);
      setFlags(16);
      setFlags(16);
      super.setState((short) 1);
   }

   @Override
   public void draw(Graphics graphics, int x, int y) {
      // In state 2 the sprite is drawn only when pauseTimer is a multiple of 3, which makes it
      // blink. Any other state draws nothing.
      switch (attributes[3]) {
         case 0:
         case 1:
            super.draw(graphics, x, y);
            break;
         case 2:
            if (super.pauseTimer % 3 == 0) {
               super.draw(graphics, x, y);
            }
      }

   }

   @Override
   public final byte[][] getFrameData() {
      return null;
   }

   @Override
   public final void setState(short state) {
      super.setState(state);
   }

   @Override
   public boolean processState() {
      ++frameTick;

      // expire after 400 ticks
      if (frameTick >= 400 && attributes[3] != 2) {
         super.setState((short) 2);
      } else {
         switch (attributes[3]) {
            case 1:
               // A step is taken only while the new y would stay non-negative. A step that would
               // reach landingY ends the hop instead of moving, and velocity grows on every tick.
               if (attributes[9] + velocity >= 0) {
                  if (attributes[9] + velocity >= landingY) {
                     super.setState((short) 0);
                  } else {
                     attributes[9] += velocity;
                  }
               }
               velocity += acceleration;


               // Catches y at or past landingY and snaps it to landingY, so the resting height is
               // exact.
               if (attributes[9] >= landingY) {
                  attributes[9] = (short) landingY;
                  super.setState((short) 0);
                  return false;
               }
               break;
            case 2:
               // pauseTimer counts up on every state-2 tick. Once it has exceeded 10 and
               // isAtFrameStart reports true, the entity drops its flags and removes itself.
               if (super.pauseTimer++ > 10 && isAtFrameStart()) {
                  clearFlags(16);
                  clearFlags(8);
                  setFlags(8192);

                  // Finds this entity by hashCode and removes only the first match, returning at
                  // once so the shifted indices are never used.
                  for (int i = 0; i < Sprite.entities.size(); ++i) {
                     Enemy2 other = (Enemy2) Sprite.entities.elementAt(i);
                     if (other != null && other.hashCode() == this.hashCode()) {
                        Sprite.entities.removeElementAt(i);
                        return false;
                     }
                  }
               }
               break;
            default:
               break;
         }
      }
      return false;
   }

   /**
    * Contact is possible only in the resting state 0, and only when the other entity's point
    * (attributes[8], attributes[9]) lies inside this collision box.
    */
   public final boolean collidesWith(Sprite2 other) {
      if (attributes[3] == 0 && RandomUtil.containsPoint(other.attributes[8], other.attributes[9], this.getCollisionBox())) {
         return true;
      }

      return false;
   }

   @Override
   public final boolean isFinished() {
      return false;
   }
}
