package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dratelor.MainActivity;
import com.dratelor.ShellTestRunner;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The first level, driven the way the game's loop drives it: the load steps, the story intro's
 * way out through setScene, then per tick the keys' masks, updateWorld and paintWorld.
 */
@RunWith(ShellTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {

    private Graphics screen;
    private Image image;

    void dump(String name) throws Exception {
        int[] rgb = new int[320 * 240];
        image.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        b.setRGB(0, 0, 320, 240, rgb, 0, 320);
        javax.imageio.ImageIO.write(b, "png", new java.io.File("target/" + name + ".png"));
    }

    @Before
    public void newGame() throws Exception {
        if (CMIDlet.instance == null) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        }
        GameData.load();
        FlyerData.loadFlyerData();
        Game.loadSheets();
        Game.player = null;
        Game.nextScene = 0;
        Game.gameState = 15;
        InputQueue.reset();
        image = Image.createImage(320, 240);
        screen = image.getGraphics();
        MainMenu.loadDialogCover();
        MainMenu.resetIntro();
    }

    /** Key masks held this tick (0 for none), then one tick of the world and its paint. */
    private void tick(int mask) {
        InputQueue.pending = mask;
        InputQueue.advance();
        Game.updateWorld();
        Game.paintWorld(screen);
    }

    private void skipIntro() {
        InputQueue.pending = 16;
        InputQueue.advance();
        MainMenu.updateIntro();
    }

    @Test
    public void theSkippedIntroLeadsToTheHeroInTheFirstMap() throws Exception {
        skipIntro();
        assertEquals(4, Game.gameState);
        BattleHero hero = Game.player;
        assertSame(hero, Game.findEntity(0));
        assertEquals(Game.startX, hero.attributes[8]);
        assertEquals(Game.startY, hero.attributes[9]);
        assertNotNull(Game.currentLevel);
        for (int i = 0; i < 20; i++) {
            tick(0);
        }
        dump("j9");
        assertTrue(Game.viewBounds[0] <= hero.attributes[8] && hero.attributes[8] < Game.viewBounds[2]);
    }
}
