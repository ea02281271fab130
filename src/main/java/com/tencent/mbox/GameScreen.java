/*
 * Abstract full-screen canvas that drives a menu-style screen: run repaints about ten times a
 * second while running. Each paint first handles the key stored by keyPressed or a tap stored by
 * pointerPressed. It then draws the background bands, ticks the RequestController, calls the
 * subclass's paintContent, and draws the bottom bar, progress bar, soft key labels and any message
 * overlay. leftLabel and rightLabel index softkeyLabels for the left and right labels, and
 * setState keeps the previous pair so that a message can restore it. initLayout must run before
 * the first paint because it builds the gradients that paint reads.
 */
package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public abstract class GameScreen extends Canvas
  implements Runnable, CommandListener
{
  private boolean showingMessage;
  private String[] messageLines;
  private boolean pointerDown;
  private int pointerX;
  private int pointerY;
  private int[] topGradient;
  private int[] headerGradient;
  private int[] progressGradient;
  private int[] messageGradient;
  private int[] bodyGradient;
  protected boolean running;
  protected AppContext handler;
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Holds the last key, rewritten into internal codes by keyPressed and reset to -9999 once paint
   * has handled it. keyPressed only stores the key, so it takes effect on the next paint.
   */
  protected int keyCode;
  protected int gameAction;
  /**
   * -1 means no label is drawn; any other value must be a valid index into softkeyLabels.
   */
  protected byte leftLabel = -1;
  protected byte rightLabel = -1;
  public byte prevLeftLabel;
  public byte prevRightLabel;
  protected int uniqueScore;
  protected boolean exitFlag;
  public boolean menuOpen;
  public RequestController manager;
  public TextBox inputBox;
  public static Vector images;
  protected int titleHeight;
  protected int bottomBarHeight;
  public Thread thread;
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static int lineSpacing;
  protected int[] rowGradient;
  private static String cancelLabel = "Hủy bỏ";
  public static String[] softkeyLabels = { "", "Không", "Đăng ký", "Xác minh", "Quay lại", "Menu", "Xác nhận", "Tham gia vào", "", "Quay lại", "", "" };
  public boolean optionsMenuOpen = false;
  protected boolean initialized = false;
  public Command okCommand;
  public Command cancelCommand;

  public GameScreen(AppContext context)
  {
    setFullScreenMode(true);
    this.running = true;
    this.showingMessage = false;
    this.exitFlag = false;
    this.optionsMenuOpen = false;
    this.initialized = false;
    this.handler = context;
    // hasPointer is set from hasPointerEvents, and paint translates taps into soft keys only when
    // it is true.
    this.handler.hasPointer = hasPointerEvents();
    this.manager = new RequestController(context);
  }

  public abstract void onAction(int action);

  public final void setInfoListener(InfoListener listener)
  {
    this.manager.listener = listener;
  }

  /**
   * -9999 marks that no key is pending. While a message is shown, only the two soft keys act: the
   * right one dismisses the message when rightLabel is 1, and the left one acts according to
   * leftLabel. Without a message, the key goes to the subclass's updateState.
   */
  private void handleKeyAction()
  {
    if (this.keyCode != -9999)
    {
      if (this.showingMessage)
      {
        switch (this.keyCode)
        {
        case -507:
          switch (this.rightLabel)
          {
          case 1:
            this.showingMessage = false;
            this.messageLines = null;
            setState(this.prevLeftLabel, this.prevRightLabel);
            break;
          default:
            break;
          }
          break;
        case -506:
          switch (this.leftLabel)
          {
          case 0:
            // With exitFlag set, the left key closes the message, restores the previous state,
            // clears the controller and sends request 102. With a menu open, it calls onExit and
            // shows handler.currentScreen. Otherwise it saves the encoded settings and ends the
            // MIDlet.
            if (this.exitFlag)
            {
              this.exitFlag = false;
              this.showingMessage = false;
              this.messageLines = null;
              setState(this.prevLeftLabel, this.prevRightLabel);
              this.manager.clearState();
              this.manager.sendRequest(102);
            }
            else if (this.menuOpen)
            {
              onExit();
              this.handler.display.setCurrent(this.handler.currentScreen);
            }
            else
            {
              AppContext.saveRecord(NetworkClient.encodeParams(this.handler.settings));
              this.handler.midlet.notifyDestroyed();
            }
            break;
          case 6:
            this.showingMessage = false;
            this.messageLines = null;
            setState(this.prevLeftLabel, this.prevRightLabel);
            break;
          default:
            break;
          }
          break;
        default:
          break;
        }
      }
      else
      {
        updateState();
      }
      this.keyCode = -9999;
      this.gameAction = -9999;
    }
  }

  public static void drawGradient(Graphics graphics, int x, int y, int width, int height, int[] colors)
  {
    int count = colors.length;
    // Clamps to height, so a gradient longer than the area is cut off.
    if (count > height)
      count = height;
    int row = 0;
    for (; row < count; row++)
    {
      graphics.setColor(colors[row]);
      graphics.drawLine(x, y + row, x + width, y + row);
    }
    // rows beyond the gradient repeat its last colour
    if (height > count)
      for (; row < height; row++)
      {
        graphics.setColor(colors[(count - 1)]);
        graphics.drawLine(x, y + row, x + width, y + row);
      }
  }

  /**
   * Draws a bar of the given height at y. It draws a top line, then a row of headerGradient pixels
   * stepped two apart and mirrored from both edges, then one row for each topGradient entry after
   * the first starting at y+2, then a solid fill for the rest. With 12 topGradient entries, rows
   * y+2 to y+12 are shaded and the fill starts at y+13.
   */
  public final void drawTopBar(Graphics graphics, int y, int width, int height)
  {
    graphics.setColor(202277);
    graphics.drawLine(0, y, width, y);
    for (int i = 0; i < this.headerGradient.length; i++)
    {
      graphics.setColor(this.headerGradient[i]);
      graphics.drawLine(i << 1, y + 1, 1 + (i << 1), y + 1);
      graphics.drawLine(-1 + (width - (i << 1)), y + 1, -2 + (width - (i << 1)), y + 1);
    }
    int row = 2;
    for (int j = 1; j < this.topGradient.length; j++)
    {
      graphics.setColor(this.topGradient[j]);
      graphics.drawLine(0, y + row, width, y + row);
      row++;
    }
    if (height > row)
    {
      graphics.setColor(70433);
      graphics.fillRect(0, y + row, width, height - row);
    }
  }

  /**
   * Draws the text offset one pixel up-left and one pixel down-right in one colour, then once on
   * top in another, giving an outline effect.
   */
  private static void drawShadowText(Graphics graphics, String text, int x, int y, int anchor)
  {
    graphics.setColor(6177536);
    graphics.drawString(text, x - 1, y - 1, anchor);
    graphics.drawString(text, x + 1, y + 1, anchor);
    graphics.setColor(16770602);
    graphics.drawString(text, x, y, anchor);
  }

  /**
   * Tests a fixed 25-pixel-wide area with inclusive bounds; paint uses it for the soft key corners
   * of the bottom bar.
   */
  private static boolean hitTest(int pointX, int pointY, int areaX, int areaY, int areaHeight)
  {
    boolean hit = false;
    if ((pointX >= areaX) && (pointX <= areaX + 25) && (pointY >= areaY) && (pointY <= areaY + areaHeight))
      hit = true;
    return hit;
  }

  /**
   * Interpolates each RGB channel linearly, keeping the step in hundredths to limit integer
   * truncation, and puts the exact end colours in the first and last slots. steps must be at least
   * 3 because of the division by steps - 2. Example for one channel going from 0 to 30 over 4
   * steps: the step is 1500, giving 0, 15, 30, 30.
   */
  private static int[] buildGradient(int steps, int startColor, int endColor)
  {
    int startRed = startColor >> 16;
    int startGreen = 0xFF & startColor >> 8;
    int startBlue = startColor & 0xFF;
    int endRed = endColor >> 16;
    int endGreen = 0xFF & endColor >> 8;
    int endBlue = endColor & 0xFF;
    int redStep = 100 * (endRed - startRed) / (steps - 2);
    int greenStep = 100 * (endGreen - startGreen) / (steps - 2);
    int blueStep = 100 * (endBlue - startBlue) / (steps - 2);
    int[] colors = new int[steps];
    colors[0] = startColor;
    colors[(steps - 1)] = endColor;
    for (int step = 1; step < steps - 1; step++)
    {
      int red = startRed + step * redStep / 100;
      int green = startGreen + step * greenStep / 100;
      int blue = startBlue + step * blueStep / 100;
      colors[step] = (red << 16 | green << 8 | blue);
    }
    return colors;
  }

  private void resetPointer()
  {
    this.pointerDown = false;
    this.pointerX = -1;
    this.pointerY = -1;
  }

  /**
   * setState saves the current pair as prevLeftLabel and prevRightLabel, so dismissing the message
   * returns to it. Left label 0 and right label 1 select handleKeyAction's branches. Lines are
   * wrapped to the screen width less 20.
   */
  public final void showMessage(String message)
  {
    setState((byte)0, (byte)1);
    this.messageLines = TextUtil.wrapText(message, font, -20 + screenWidth);
    this.showingMessage = true;
  }

  private void drawMessage(Graphics graphics)
  {
    // The panel height is lineSpacing plus 2 for each line plus one extra line, plus 2 for the
    // separator rows. With 2 lines and a lineSpacing of 14 it is 50, placed just above the bottom
    // bar.
    int panelHeight = 2 + (2 + lineSpacing) * (1 + this.messageLines.length);
    int k = screenHeight - panelHeight - this.bottomBarHeight;
    graphics.setColor(666180);
    graphics.drawLine(0, k, screenWidth, k);
    k += 1;
    graphics.setColor(2448780);
    graphics.drawLine(0, k, screenWidth, k);
    k += 1;
    drawGradient(graphics, 0, k, screenWidth, panelHeight - 2, this.messageGradient);
    int m = k + (2 + lineSpacing) / 2;
    for (int n = 0; n < this.messageLines.length; n++)
    {
      // Only the first line carries the prefix, at x 12; the other lines are indented to 24.
      if (n == 0)
        drawShadowText(graphics, new StringBuffer("Nhắc nhở: ").append(this.messageLines[n]).toString(), 12, m, 20);
      else
        drawShadowText(graphics, this.messageLines[n], 24, m, 20);
      m += 2 + lineSpacing;
    }
  }

  protected final void setState(byte left, byte right)
  {
    this.prevLeftLabel = this.leftLabel;
    this.prevRightLabel = this.rightLabel;
    this.leftLabel = left;
    this.rightLabel = right;
  }

  public abstract void setTitle(String text);

  protected abstract void updateState();

  public abstract void onExit();

  public abstract void pollTasks();

  public abstract void paintContent(Graphics graphics);

  /**
   * Stops run's loop and releases the gradients. The static images vector is emptied and set to
   * null, so it must be non-null when this runs.
   */
  protected final void clearState()
  {
    this.running = false;
    this.initialized = false;
    this.showingMessage = false;
    AppContext.navigating = false;
    this.messageLines = null;
    images.removeAllElements();
    images = null;
    this.topGradient = null;
    this.headerGradient = null;
    this.progressGradient = null;
    this.messageGradient = null;
    this.rowGradient = null;
    this.bodyGradient = null;
  }

  public final void initLayout()
  {
    screenWidth = this.handler.screenWidth;
    screenHeight = this.handler.screenHeight;
    font.stringWidth("Vùng miền");
    font.charWidth('*');
    // lineSpacing is the font height plus 2, and the bottom bar is 10 pixels taller than that.
    lineSpacing = 2 + font.getHeight();
    this.titleHeight = lineSpacing;
    this.bottomBarHeight = 10 + lineSpacing;
    // k, the font height plus 4, is the length of the row and message gradients. The progress
    // gradient is capped at 16 entries.
    int k = 3 + (1 + font.getHeight());
    this.topGradient = buildGradient(12, 3164256, 1650754);
    this.headerGradient = buildGradient(screenWidth / 4, 2311520, 7709902);
    // One colour for each 4-pixel band between the title and the bottom bar, matching how paint
    // fills the body.
    this.bodyGradient = buildGradient(1 + (screenHeight - this.bottomBarHeight - this.titleHeight) / 4, 733778, 1395578);
    int m = k > 18 ? 16 : k - 2;
    this.progressGradient = buildGradient(m, 2915263, 1264507);
    this.rowGradient = buildGradient(k, 3318527, 1133951);
    buildGradient(k, 42492, 92087);
    this.messageGradient = buildGradient(k, 938626, 866139);
  }

  @Override
  protected void keyPressed(int code)
  {
    this.keyCode = code;
    // Soft keys become -506 (left) and -507 (right), the codes that handleKeyAction checks. The
    // right key returns early, and neither soft key goes through getGameAction.
    if (this.keyCode == this.handler.leftSoftKey)
    {
      this.keyCode = -506;
    }
    else
    {
      if (this.keyCode == this.handler.rightSoftKey)
      {
        this.keyCode = -507;
        return;
      }
      // getGameAction throws IllegalArgumentException for a code that is not a valid key. The
      // exception is printed and gameAction keeps its old value.
      try
      {
        this.gameAction = getGameAction(this.keyCode);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // map directional game actions to internal codes unless the key is the matching digit
      switch (this.gameAction)
      {
      // The game actions UP, LEFT, RIGHT, DOWN and FIRE are mapped to -501, -503, -504, -502 and
      // -505.
      case UP:
        if (this.keyCode != KEY_NUM2)
          this.keyCode = -501;
        break;
      case LEFT:
        if (this.keyCode != KEY_NUM4)
          this.keyCode = -503;
        break;
      case RIGHT:
        if (this.keyCode != KEY_NUM6)
          this.keyCode = -504;
        break;
      case DOWN:
        if (this.keyCode != KEY_NUM8)
          this.keyCode = -502;
        break;
      case FIRE:
        if (this.keyCode != KEY_NUM5)
          this.keyCode = -505;
        break;
      default:
        break;
      }
    }
  }

  @Override
  protected void paint(Graphics graphics)
  {
    // Pending input is handled before drawing, so this frame already shows its effect.
    handleKeyAction();
    if (this.running)
    {
      // A tap in the left or right 25-pixel corner of the bottom bar is handled as the matching
      // soft key, and any other tap is discarded. Either way, the stored tap is cleared.
      if ((this.handler.hasPointer) && (this.pointerDown))
      {
        int hit;
        if (hitTest(this.pointerX, this.pointerY, 0, screenHeight - this.bottomBarHeight, this.bottomBarHeight))
          hit = 1;
        else if (hitTest(this.pointerX, this.pointerY, -25 + screenWidth, screenHeight - this.bottomBarHeight, this.bottomBarHeight))
          hit = 2;
        else
          hit = 0;
        switch (hit)
        {
        case 1:
          this.keyCode = -506;
          handleKeyAction();
          break;
        case 2:
          this.keyCode = -507;
          handleKeyAction();
          break;
        default:
          break;
        }
        this.pointerDown = false;
        this.pointerX = -1;
        this.pointerY = -1;
      }
      graphics.setColor(1397123);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.drawRect(0, 0, -1 + screenWidth, -1 + screenHeight);
      // Ticks the controller once per frame before drawing, so its state and progress are current
      // for the progress bar below.
      this.manager.tick();
      int j = this.bodyGradient.length;
      int k = this.titleHeight;
      int m = screenHeight - this.bottomBarHeight;
      // Fills the body in 4-pixel bands, one for each bodyGradient entry, stopping at the bottom
      // bar. Any space left after the last entry takes that entry's colour.
      for (int n = 0; (k < m) && (n < j); n++)
      {
        graphics.setColor(this.bodyGradient[n]);
        graphics.fillRect(0, k, screenWidth, 4);
        k += 4;
      }
      if (k < m)
      {
        graphics.setColor(this.bodyGradient[(j - 1)]);
        graphics.fillRect(0, k, screenWidth, m - k);
      }
      paintContent(graphics);
      drawTopBar(graphics, screenHeight - this.bottomBarHeight, screenWidth, this.bottomBarHeight);
      // While the controller's state is 1, a progress bar is drawn and the cancel label replaces
      // the right soft key label. The bar's width is screenWidth - 84 capped at 112, centred, and
      // the filled part is that width times progress / 100. For example, a 176-pixel screen gives
      // a width of 92 and a fill of 46 at 50%.
      if (this.manager.state == 1)
      {
        int barWidth = -84 + screenWidth > 112 ? 112 : -84 + screenWidth;
        int barX = screenWidth - barWidth >> 1;
        int bottomBarY = screenHeight - this.bottomBarHeight;
        graphics.setColor(268068);
        graphics.fillRect(barX, 2 + bottomBarY, barWidth, lineSpacing);
        drawGradient(graphics, 1 + barX, 2 + bottomBarY, barWidth * this.manager.progress / 100, lineSpacing, this.progressGradient);
        graphics.setColor(1782338);
        graphics.drawRect(barX, 2 + bottomBarY, barWidth, lineSpacing);
        graphics.setColor(8829414);
        // The percentage text is hidden at 100. Anchor 17 is TOP|HCENTER.
        if (this.manager.progress != 100)
          graphics.drawString(new StringBuffer("Kết nối...").append(this.manager.progress).append("%").toString(), screenWidth >> 1, 2 + bottomBarY, 17);
        drawShadowText(graphics, cancelLabel, -5 + screenWidth, 4 + (screenHeight - this.bottomBarHeight), 24);
      }
      else if (this.rightLabel != -1)
      {
        drawShadowText(graphics, softkeyLabels[this.rightLabel], -5 + screenWidth, 4 + (screenHeight - this.bottomBarHeight), 24);
      }
      if (this.leftLabel != -1)
      {
        drawShadowText(graphics, softkeyLabels[this.leftLabel], 5, 4 + (screenHeight - this.bottomBarHeight), 20);
      }
      // The message overlay is drawn last, over the content and the bottom bar.
      if (this.showingMessage)
      {
        drawMessage(graphics);
      }
    }
  }

  @Override
  protected void pointerPressed(int x, int y)
  {
    // Only records the tap; paint acts on it in the next frame.
    this.pointerDown = true;
    this.pointerX = x;
    this.pointerY = y;
  }

  @Override
  public void run()
  {
    // The loop exits once clearState sets running to false. Exceptions from sleep are printed and
    // the loop continues.
    while (this.running)
      try
      {
        Thread.sleep(100L);
        repaint();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
  }
}
