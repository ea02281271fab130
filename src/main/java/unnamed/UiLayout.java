/*
 * Draws UI forms described in /bin/uiform.bin, where each form is a list of cells of 18 shorts.
 * loadFile reads the form names and the cell table once. loadForm also loads sprite pages from
 * /bin/uires.bin and creates mainForm, which shows a cell's static frame, and cellSprite, which
 * plays a cell's animation. Drawing methods read a cell's bounds from slots 9 to 12, centre a
 * sprite on them and subtract the global offsetX and offsetY. All state is static and shared, and
 * release drops the loaded data so the next load reads the files again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class UiLayout {
   public static int offsetX = 0;
   public static int offsetY = 0;
   /**
    * Indexed [form][cell][slot]: slot 2 is the cell type, 3 the frame index, 9 to 12 the x, y,
    * width and height, 14 the text mode and 16 the animation id.
    */
   public static short[][][] layoutData = null;
   private static String[] formNames = null;
   private static short[][] formEntries = null;
   public static PaletteSprite[] sprites = null;
   private static LevelData[] uiData = null;
   private static LevelData loader = null;
   private static PositionedSprite cellSprite = null;
   public static PositionedSprite mainForm = null;
   public static short currentId;
   private static int counter = 0;
   private static int marker = 0;
   /**
    * Maps a frame id, as a string, to that sprite's saved offsets written as "offsetX|offsetY".
    */
   public static Hashtable savedPositions = null;

   /**
    * Besides loading, the constructor is what sets the shared offsets to -40 and 40; until it runs
    * they are 0.
    */
   public UiLayout() {
      loadFile("/bin/uiform.bin");
      savedPositions = new Hashtable();
      offsetX = -40;
      offsetY = 40;
   }

   private static short getAnimationId(int form, int cell) {
      return layoutData[form][cell][16];
   }

   /**
    * A negative animation id means the cell has no animation, so nothing is drawn. Example: bounds
    * (10, 20, 30, 40) at x = y = 0 with offsets -40 and 40 centre the sprite at px 65, py 0.
    */
   public static void drawCellAnimation(Graphics g, int form, int cell, int x, int y) {
      short id = getAnimationId(form, cell);
      currentId = id;
      if (id >= 0) {
         short[] bounds = getCellBounds(form, cell);
         int px = x + bounds[0] + bounds[2] / 2 - offsetX;
         int py = y + bounds[1] + bounds[3] / 2 - offsetY;
         cellSprite.setPosX(px);
         cellSprite.setPosY(py);
         // Setting the frame only when it changes keeps a running animation from restarting on
         // every call.
         if (cellSprite.actionId != currentId) {
            cellSprite.setAction(currentId);
         }

         LevelData.pages = sprites;
         cellSprite.tick();
         cellSprite.draw(g);
      }
   }

   public static short getCellType(int form, int cell) {
      return layoutData[form][cell][2];
   }

   /**
    * uiData[0] being null means the resources are not loaded yet, so repeated calls load them only
    * once.
    */
   public static void loadForm() {
      loadFile("/bin/uiform.bin");
      if (uiData[0] == null) {
         loader = new LevelData();
         int[] pages = new int[]{0};
         LevelData.loadAll("/bin/uires.bin", pages, uiData, sprites);
         mainForm = new PositionedSprite(uiData[0]);
         cellSprite = new PositionedSprite(uiData[0]);
      }

   }

   /**
    * Each entry is a count-prefixed list of shorts followed by a UTF name; formEntries and
    * formNames share the same indexes.
    */
   private static void readNames(DataInputStream stream) throws IOException {
      short count = stream.readShort();
      formNames = new String[count];
      formEntries = new short[count][];
      int i = 0;

      while (i < count) {
         short length = stream.readShort();
         formEntries[i] = new short[length];

         for (int j = 0; j < length; ++j) {
            formEntries[i][j] = stream.readShort();
         }

         formNames[i] = stream.readUTF();
         ++i;
      }
   }

   /**
    * Each form is a cell count followed by exactly 18 shorts per cell, so the file must use that
    * fixed width.
    */
   private static void readLayout(DataInputStream stream) throws IOException {
      short formCount = stream.readShort();
      layoutData = new short[formCount][][];

      for (int form = 0; form < formCount; ++form) {
         short cellCount = stream.readShort();
         layoutData[form] = new short[cellCount][];

         for (int cell = 0; cell < cellCount; ++cell) {
            layoutData[form][cell] = new short[18];

            for (int k = 0; k < 18; ++k) {
               layoutData[form][cell][k] = stream.readShort();
            }
         }
      }

   }

   /**
    * Does nothing while uiData exists, so the constructor and loadForm together read the file at
    * most once between releases. On a read error the exception is printed and whatever was already
    * read stays in place.
    */
   private static void loadFile(String path) {
      if (uiData == null) {
         uiData = new LevelData[20];
         sprites = new PaletteSprite[20];

         try {
            DataInputStream stream = new DataInputStream(AndroidAssetStream
                    .openAsset("".getClass(), path));
            readNames(stream);
            readLayout(stream);
            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public static void drawMainForm(Graphics g) {
      mainForm.tick();
      mainForm.draw(g);
   }

   /**
    * A cell of -1 only prints a message, and a negative cell type draws nothing. Otherwise
    * mainForm shows the cell's frame index centred on its bounds, with px passed to setPosX and py
    * to setPosY.
    */
   public static void drawCell(Graphics g, int form, int cell) {
      if (cell == -1) {
         System.out.println("ui dữ liệu đã bị xóa");
      } else if (getCellType(form, cell) >= 0) {
         currentId = getCellIndex(form, cell);
         short[] bounds = getCellBounds(form, cell);
         int px = bounds[0] + bounds[2] / 2 - offsetX;
         int py = bounds[1] + bounds[3] / 2 - offsetY;
         mainForm.setPosX(px);
         mainForm.setPosY(py);
         mainForm.setAction(currentId);
         LevelData.pages = sprites;
         drawMainForm(g);
      }

   }

   public static void drawCellAt(Graphics g, int form, int cell, int x, int y) {
      if (cell == -1) {
         System.out.println("ui dữ liệu đã bị xóa");
      } else if (getCellType(form, cell) >= 0) {
         currentId = getCellIndex(form, cell);
         short[] bounds = getCellBounds(form, cell);
         // Same as drawCell, but x and y are added to the position.
         int px = x + bounds[0] + bounds[2] / 2 - offsetX;
         int py = y + bounds[1] + bounds[3] / 2 - offsetY;
         mainForm.setPosX(px);
         mainForm.setPosY(py);
         mainForm.setAction(currentId);
         LevelData.pages = sprites;
         drawMainForm(g);
      }

   }

   public static void drawLabel(Graphics g, String text, int form, int cell, int anchor,
                                int color, int outlineColor) {
      short[] bounds = getCellBounds(form, cell);
      int x;
      int y;
      // Anchor 17 centres the text horizontally along the cell top; any other anchor uses the
      // top-left corner. A non-negative outlineColor first draws the text shifted one pixel in
      // each of four directions, which forms an outline.
      if (anchor == 17) {
         x = bounds[0] + bounds[2] / 2 - offsetX;
         y = bounds[1] - offsetY;
      } else {
         x = bounds[0] - offsetX;
         y = bounds[1] - offsetY;
      }

      if (outlineColor >= 0) {
         TextDraw.drawText(g, text, x + 1, y, anchor, outlineColor);
         TextDraw.drawText(g, text, x - 1, y, anchor, outlineColor);
         TextDraw.drawText(g, text, x, y + 1, anchor, outlineColor);
         TextDraw.drawText(g, text, x, y - 1, anchor, outlineColor);
      }

      TextDraw.drawText(g, text, x, y, anchor, color);
   }

   public static final void drawText(Graphics g, String text, int form, int cell,
                                     int anchor, int color, int outlineColor, int paused) {
      short[] bounds = getCellBounds(form, cell);
      // Slot 14 picks the mode: 0 passes the box to drawScrollingText, 1 scrolls wrapped text
      // vertically, and any other value draws a single label.
      switch (layoutData[form][cell][14]) {
         case 0:
            TextPainter.drawScrollingText(g, text, new Rect2(bounds[0] - offsetX, bounds[1] - offsetY, bounds[2], bounds[3]), color, outlineColor);
            break;
         case 1:
            // restart scrolling whenever the text changes
            if (!lastText.equals(text)) {
               textScroll = 0;
               lastText = text;
               scrollStartTime = System.currentTimeMillis();
            }
            int textHeight = TextPainter.drawWrappedText(g, text, textScroll, bounds[0] - offsetX, bounds[1] - offsetY, bounds[2], bounds[3], anchor, color, outlineColor);
            // Scrolling waits scrollDelayMs after a text change and happens only when the text is
            // taller than the box and paused is 0. With text 60 high in a 40-high box, textScroll
            // falls by one per call until it passes -60 and then restarts at 40. scrollStartTime
            // is not reset on that wrap, so later cycles start without the delay.
            if (System.currentTimeMillis() - scrollStartTime >= scrollDelayMs && textHeight > bounds[3] && paused == 0) {
               textScroll--;
            }
            if (-textScroll > textHeight) {
               textScroll = bounds[3];
            }
            break;
         default:
            drawLabel(g, text, form, cell, anchor, color, outlineColor);
      }

   }

   public static short[] getCellBounds(int form, int cell) {
      // Returns a new array on each call, so callers may change it without touching layoutData.
      short[] bounds = new short[4];
      System.arraycopy(layoutData[form][cell], 9, bounds, 0, 4);
      return bounds;
   }

   public static short getCellIndex(int form, int cell) {
      return layoutData[form][cell][3];
   }

   public static int textScroll = 0;
   private static int lastTextIndex = 0;
   private static int scrollDelayMs = 1500;
   private static long scrollStartTime;
   private static String lastText = "";

   /**
    * Frees every loaded page and nulls both arrays, so the next loadFile or loadForm reads the
    * files again.
    */
   public static final void release() {
      if (uiData != null) {
         for (int i = 0; i < uiData.length; ++i) {
            if (uiData[i] != null) {
               uiData[i].releaseArrays();
            }
         }

         uiData = null;
      }

      if (sprites != null) {
         for (int i = 0; i < sprites.length; ++i) {
            if (sprites[i] != null) {
               sprites[i].clear();
            }
         }

         sprites = null;
      }

   }

   // keeps the animation offsets of each frame id across calls
   public static void drawSavedAnimation(Graphics g, int form, int cell) {
      short id = getAnimationId(form, cell);
      currentId = id;
      if (id >= 0) {
         short[] bounds = getCellBounds(form, cell);
         int px = bounds[0] + bounds[2] / 2 - offsetX;
         int py = bounds[1] + bounds[3] / 2 - offsetY;
         cellSprite.setPosX(px);
         cellSprite.setPosY(py);
         String key = currentId + "";
         // On a frame change the offsets saved for that id, for example "12|-3", are restored, so
         // the animation resumes where it left off. After drawing, the current offsets are saved
         // again under the same key.
         if (cellSprite.actionId != currentId) {
            cellSprite.setAction(currentId);
            if (savedPositions.get(key) != null) {
               String saved = (String) savedPositions.get(key);
               cellSprite.frameTimer = Integer.parseInt(saved.substring(0, saved.indexOf("|")));
               cellSprite.sequenceIndex = Integer.parseInt(saved.substring(1 + saved.indexOf("|"), saved.length()));
            }
         }

         LevelData.pages = sprites;
         // Unlike drawCellAnimation, this draws before update, so the restored offsets are shown
         // before they advance.
         cellSprite.draw(g);
         cellSprite.tick();
         savedPositions.put(key, cellSprite.frameTimer + "|" + cellSprite.sequenceIndex);
      }

   }

   public static void drawCellAnimationRelative(Graphics g, int form, int cell, int refForm, int refCell) {
      short[] bounds = getCellBounds(refForm, refCell);
      // Uses the reference cell's top-left corner as the origin for the animated cell.
      drawCellAnimation(g, form, cell, bounds[0], bounds[1]);
   }

   public static short[] getCellBoundsOffset(int form, int cell) {
      short[] bounds = new short[4];
      // Same copy as getCellBounds, but with the global offsets already subtracted from x and y.
      System.arraycopy(layoutData[form][cell], 9, bounds, 0, 4);
      bounds[0] = (short) (bounds[0] - offsetX);
      bounds[1] = (short) (bounds[1] - offsetY);
      return bounds;
   }
}
