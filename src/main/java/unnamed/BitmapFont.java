/*
 * Renders text with a one-bit pixel font that the static initializer loads once from /font.bin.
 * The loader fills charIndex with each character's index, ws with glyph widths, and xs with each
 * glyph's first column in the shared bitmap, which has charHeight rows. Drawing looks a character
 * up in charIndex and plots every set pixel in its column range as a one-pixel line; characters
 * missing from charIndex throw inside a try and count as width 0. The anchored methods measure the text first and move
 * the origin according to Graphics anchor bits.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {
   public static byte[][] bitmap;
   public static int[] ws;
   public static int[] xs;
   /**
    * Width of the sample word "nhung", measured once when loading finishes.
    */
   public static int sampleWidth;
   public static byte charHeight;
   public static Hashtable charIndex = null;
   public static boolean loaded = true;

   /**
    * An unmapped character gives a null lookup whose unboxing throws, so the result is 0.
    */
   public static int getCharWidth(char c) {
      try {
         return ws[(Integer) charIndex.get(new Integer(c))];
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * A color whose alpha byte is zero gets the top eight bits set, making it fully opaque; colors
    * that already carry alpha pass through unchanged.
    */
   private static int withOpaqueAlpha(int color) {
      if ((-16777216 & color) == 0) {
         color |= -16777216;
      }

      return color;
   }

   /**
    * Horizontal shift for the MIDP anchor bits: HCENTER (1) gives half the width, RIGHT (8) the
    * full width, and anything else 0.
    */
   private static final int anchorOffsetX(int anchor, int width) {
      if ((anchor & 1) != 0) {
         width >>= 1;
      } else if ((anchor & 8) == 0) {
         width = 0;
      }

      return width;
   }

   /**
    * Returns the glyph width so callers can advance x. A character missing from the font draws
    * nothing and returns 0.
    */
   public static final int drawChar(Graphics g, char c, int x, int y) {
      Integer key = new Integer(c);

      try {
         int index = (Integer) charIndex.get(key);
         int width = ws[index];
         int offset = xs[index];
         byte height = charHeight;

         for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col) {
               if (bitmap[row][col + offset] != 0) {
                  g.drawLine(x + col, y + row, x + col, y + row);
               }
            }
         }

         return width;
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * Adds up only the widths of known characters. The total is cast to short, so it wraps past
    * 32767.
    */
   public static short measureText(String text) {
      int length = text.length();
      int width = 0;

      for (int i = 0; i < length; ++i) {
         Integer key = new Integer(text.charAt(i));

         try {
            width += ws[(Integer) charIndex.get(key)];
         } catch (Exception e) {
         }
      }

      return (short) width;
   }

   public static final void drawText(Graphics g, String text, int x, int y) {
      int length = text.length();

      for (int i = 0; i < length; ++i) {
         x += drawChar(g, text.charAt(i), x, y);
      }

   }

   /**
    * Restores the previous Graphics color afterwards, so the caller's color is left as it was.
    */
   private static void drawTextColored(Graphics g, String text, int x, int y, int color) {
      int oldColor = g.getColor();
      g.setColor(color);
      drawText(g, text, x, y);
      g.setColor(oldColor);
   }

   public static void drawAnchored(Graphics g, String text, int x, int y, int anchor,
                                   int color) {
      drawStyled(g, text, x, y, anchor, color, -1, (byte) 0);
   }

   /**
    * A shadowColor of -1 falls back to plain single-color drawing.
    */
   public static void drawAnchoredShadow(Graphics g, String text, int x, int y, int anchor,
                                         int color, int shadowColor) {
      byte style;
      if (shadowColor == -1) {
         style = 0;
      } else {
         style = 1;
      }

      drawStyled(g, text, x, y, anchor, color, shadowColor, style);
   }

   private static void drawStyled(Graphics g, String text, int x, int y, int anchor,
                                  int color, int shadowColor, byte style) {

      // Example: anchor 17 (HCENTER | TOP) on text 40 pixels wide moves x left by 20 and leaves y
      // unchanged, while BOTTOM (32) would move y up by the full charHeight.
      int offsetX = measureText(text);
      if ((anchor & 1) != 0) {
         offsetX >>= 1;
      } else if ((anchor & 8) == 0) {
         offsetX = 0;
      }

      x -= offsetX;
      // VCENTER (2) and BASELINE (64) both move y up by half the character height.
      int offsetY = charHeight;
      if ((anchor & 2) != 0) {
         offsetY >>= 1;
      } else if ((anchor & 32) == 0) {
         if ((anchor & 64) != 0) {
            offsetY >>= 1;
         } else {
            offsetY = 0;
         }
      }

      y -= offsetY;
      // Styles 0 and 3 draw in color, style 2 in the current Graphics color, and style 1 adds a
      // shadow; other values draw nothing.
      switch (style) {
         case 0:
            drawTextColored(g, text, x, y, color);
            return;
         case 1: {
            int length = text.length();
            int oldColor = g.getColor();

            for (int i = 0; i < length; ++i) {
               Integer key = new Integer(text.charAt(i));

               try {
                  int index = (Integer) charIndex.get(key);
                  int width = ws[index];
                  int offset = xs[index];
                  byte height = charHeight;

                  for (int row = 0; row < height; ++row) {
                     for (int col = 0; col < width; ++col) {
                        if (bitmap[row][col + offset] != 0) {
                           g.setColor(color);
                           g.drawLine(x + col, y + row, x + col, y + row);
                           g.setColor(shadowColor);
                           // The shadow is a short diagonal in shadowColor, from one pixel right
                           // of the glyph pixel to one pixel below it.
                           g.drawLine(1 + (x + col), y + row, x + col, 1 + (y + row));
                        }
                     }
                  }

                  x += width;
               } catch (Exception e) {
                  // characters missing from the font are skipped
               }
            }

            g.setColor(oldColor);
            return;
         }
         case 2:
            drawText(g, text, x, y);
            return;
         case 3:
            drawTextColored(g, text, x, y, color);
            return;
         default:
            return;
      }

   }

   private static void drawRgb(Graphics g, int[] rgb, int offset, int scanLength, int x, int y,
                               int width, int height, boolean processAlpha) {
      g.drawRGB(rgb, offset, scanLength, x, y, width, height, processAlpha);
   }

   /**
    * Vertical counterpart of anchorOffsetX: VCENTER and BASELINE give half the height, BOTTOM the
    * full height, and anything else 0.
    */
   private static final int anchorOffsetY(int anchor, int height) {
      if ((anchor & 2) != 0) {
         height >>= 1;
      } else if ((anchor & 32) == 0) {
         if ((anchor & 64) != 0) {
            return height >> 1;
         }
         return 0;
      }

      return height;
   }

   /**
    * Draws the same shadow as style 1 of drawStyled, but applies no anchor adjustment.
    */
   private static void drawShadowed(Graphics g, String text, int x, int y, int color,
                                    int shadowColor) {
      int length = text.length();
      int oldColor = g.getColor();

      for (int i = 0; i < length; ++i) {
         Integer key = new Integer(text.charAt(i));

         try {
            int index = (Integer) charIndex.get(key);
            int width = ws[index];
            int offset = xs[index];
            byte height = charHeight;

            for (int row = 0; row < height; ++row) {
               for (int col = 0; col < width; ++col) {
                  if (bitmap[row][col + offset] != 0) {
                     g.setColor(color);
                     g.drawLine(x + col, y + row, x + col, y + row);
                     g.setColor(shadowColor);
                     g.drawLine(1 + (x + col), y + row, x + col, 1 + (y + row));
                  }
               }
            }

            x += width;
         } catch (Exception e) {
            // characters missing from the font are skipped
         }
      }

      g.setColor(oldColor);
   }

   static {
      // Loads only while bitmap is still null. The file holds the character list as UTF, then the
      // height byte, then one width byte per character, then the packed pixels.
      if (bitmap == null) {
         charIndex = new Hashtable();
         DataInputStream stream = new DataInputStream(AndroidAssetStream
                 .openAsset("".getClass(), "/font.bin"));

         try {
            String chars = stream.readUTF();
            byte height = stream.readByte();
            charHeight = height;
            int count = chars.length();
            ws = new int[count];
            xs = new int[count];
            int totalWidth = 0;

            // Widths accumulate into column offsets: widths 3 and 5 give xs values 0 and 3 and a
            // bitmap 8 columns wide.
            for (int i = 0; i < count; ++i) {
               ws[i] = stream.readByte();
               xs[i] = totalWidth;
               totalWidth += ws[i];
               charIndex.put(new Integer(chars.charAt(i)), new Integer(i));
            }

            bitmap = new byte[height][totalWidth];
            // glyph pixels are packed one bit each, least significant bit first
            int bit = 7;
            byte bits = 0;

            for (int row = 0; row < height; ++row) {
               for (int col = 0; col < totalWidth; ++col) {
                  ++bit;
                  if (bit >= 8) {
                     bits = stream.readByte();
                     bit = 0;
                  }

                  if ((bits & 1) != 0) {
                     bitmap[row][col] = 1;
                  }

                  bits = (byte) (bits >> 1);
               }
            }

            stream.close();
            sampleWidth = measureText("nhung");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
