/*
 * Starts the client against a temporary home that holds the test font and shape archives, watches
 * the screen for the progress bar, then checks that a message is drawn in the loaded font. It also
 * checks that the two loops draw intermediate progress, and that the hardware address lookup
 * throws nothing but SocketException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Robot;
import java.io.File;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class GameClientTest {
   @Test(timeout = 30000)
   public void startLoadsWithTheProgressDrawnThenShowsMessagesInTheFont() throws Exception {
      File home = Files.createTempDirectory("home").toFile();
      // With user.home pointing at a fresh temporary directory, AppDataLocator resolves inside it.
      System.setProperty("user.home", home.getPath());
      File dir = new File(AppDataLocator.getDirectory());
      dir.mkdirs();
      Files.write(new File(dir, "font.dat").toPath(), Archives.fontArchive());
      Files.write(new File(dir, "shapes.dat").toPath(), Archives.shapeArchive());

      GameClient.main(new String[0]);
      GameClient client = GameClient.display;
      Robot robot = new Robot();
      boolean barSeen = false;
      while (!GameClient.isStopped(client)) {
         // a pixel inside the bar, as RefreshLoop draws it through AppWindow.getGraphics()
         Point at = client.window.getLocationOnScreen();
         Insets insets = client.window.getInsets();
         // drawProgress fills from w/2 - 152 + 2 = w/2 - 150 across and from h/2 - 16 down, so
         // this point lies 4 pixels into the fill and 14 pixels down from its top.
         int x = at.x + insets.left + 4 + client.window.getContentWidth() / 2 - 150;
         int y = at.y + insets.top + client.window.getContentHeight() / 2 - 2;
         // getPixelColor reports full alpha, so the colour 0xffffff reads as 0xffffffff.
         barSeen |= robot.getPixelColor(x, y).getRGB() == 0xffffffff;
         Thread.sleep(20);
      }
      assertTrue(barSeen);
      // The loading thread sets stopped only after progress reaches 100.
      assertEquals(100, GameClient.getProgress(client));
      assertEquals(2, ShapeData.count);

      client.addMessage("A", 0, "");
      int lit = 0;
      // 12 is the 3 by 4 pixels of 'A', all set; the loop waits until paint has drawn them.
      while (lit != 12) {
         lit = 0;
         for (int pixel : RasterSurface.pixels) {
            lit += pixel == Palette.selectedRgb ? 1 : 0;
         }
         Thread.sleep(20);
      }
   }

   @Test(timeout = 10000)
   public void refreshDrawsTheProgressAsItRises() throws Exception {
      List<Integer> drawn = new CopyOnWriteArrayList<>();
      GameClient client = new GameClient() {
         @Override
         void drawProgress(int percent, String text) {
            drawn.add(percent);
         }
      };
      client.showProgress(50, "");
      for (Runnable loop : new Runnable[] {new ProgressLoop(client), new RefreshLoop(client)}) {
         Thread thread = new Thread(loop);
         thread.setDaemon(true);
         thread.start();
      }
      while (!drawn.contains(50)) {
         Thread.sleep(10);
      }
      // A value between 0 and the target shows that the bar rose in steps rather than jumping.
      assertTrue(drawn.stream().anyMatch(percent -> percent > 0 && percent < 50));
   }

   @Test
   public void macAddressLookupFailsAsASocketErrorWhereNoInterfaceHasOne() throws Exception {
      // The test passes whether the lookup succeeds or throws SocketException; any other exception
      // fails it.
      try {
         MacAddress.loadMacAddress();
      } catch (SocketException e) {
         // the host's address is loopback's, or no interface's
      }
   }
}
