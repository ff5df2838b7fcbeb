/*
 * Opens the client window, then loads settings, the hardware address, updates, the font and the
 * shapes, while ProgressLoop and RefreshLoop run on daemon threads and draw a rising progress bar.
 * After loading it switches to a screen of text messages. The loading thread and the loops share
 * progress, targetProgress, status and stopped, which are volatile. showProgress sets only the
 * target and the text, and the static accessors let the loop classes read and write the rest. Once
 * progress reaches 100, stopped is set, a new image's pixels are bound to RasterSurface and paint
 * draws messages into them.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JColorChooser;

// The running client: its window, its loading run with progress, its screen and its settings.
public class GameClient extends KeyAdapter implements ClientView {
   /**
    * main points both of these at the one client it creates; the tests point them at clients that
    * have no window.
    */
   public static GameClient messageLog;
   public static GameClient display;

   // The settings that SettingsLoader reads and SettingsSaveTask writes.
   public static int clientVersion;
   public static int clanId;
   public static boolean keepOpen;
   public static boolean bigMap;
   public static int chatMode;
   public static boolean showNames;
   public static int volume;
   public static boolean runEscape;
   public static boolean autoRetaliate;
   public static int windowMode;
   public static boolean autoAttack;
   public static boolean acceptTrade;

   // The menu entries; the selected one is saved by its place.
   public static final List<Option> options = new ArrayList<>();
   private static Option selected;
   public static int frameMode;
   private static int windowOffset;

   /**
    * Null for a client that was not started through main, which is why addMessage checks it.
    */
   AppWindow window;
   BitmapFont font;
   private BufferedImage screen;
   /**
    * addMessage appends from any thread while paint iterates; a copy-on-write list gives paint a
    * snapshot to walk.
    */
   private final List<String> messages = new CopyOnWriteArrayList<>();
   /**
    * Read and written by the loading and loop threads, hence volatile; stopped turns true only
    * once progress has reached 100.
    */
   private volatile boolean stopped;
   private volatile int progress;
   private volatile int targetProgress;
   private volatile String status = "";

   public static void main(String[] args) {
      GameClient client = new GameClient();
      messageLog = client;
      display = client;
      client.window = new AppWindow(client, 640, 480, false, false);
      client.window.addKeyListener(client);
      client.window.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent event) {
            // Closing the window starts the settings saver before the window is disposed.
            SettingsLoader.startSaver();
            event.getWindow().dispose();
         }
      });
      // As a daemon thread, it does not keep the JVM running by itself.
      startDaemon(new DelegateRunnable(client));
   }

   // Loads what the client needs, with the progress drawn, then shows the screen.
   static void runTask(GameClient client) {
      // Settings are read before anything else is loaded.
      SettingsLoader.loadSettings();
      startDaemon(new ProgressLoop(client));
      startDaemon(new RefreshLoop(client));
      // Each step only raises the target; the drawn bar climbs toward it on the loop threads.
      client.showProgress(10, "Reading the hardware address");
      try {
         // A failure here is reported and loading goes on.
         MacAddress.loadMacAddress();
      } catch (Exception e) {
         AppDataLocator.report("No hardware address: " + e);
      }
      client.showProgress(20, "Checking for updates");
      UpdateClient.fetchFileSize();
      UpdateClient.verifyInstall();
      client.showProgress(70, "Loading the font");
      try {
         // If this fails, font stays null and paint then draws no text.
         client.font = new BitmapFont(false, "font", loadArchive("font.dat"));
      } catch (Exception e) {
         AppDataLocator.report("No font: " + e);
      }
      client.showProgress(90, "Loading the shapes");
      try {
         ShapeData.load(loadArchive("shapes.dat"));
      } catch (Exception e) {
         AppDataLocator.report("No shapes: " + e);
      }
      client.showProgress(100, "Loaded");
      // Nothing in this method raises progress; the wait lasts until another thread brings it to
      // 100, so the full bar is drawn before stopped ends it.
      while (client.progress < 100) {
         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
      client.stopped = true;
      // TYPE_INT_RGB is backed by a DataBufferInt, so the cast holds and RasterSurface writes
      // straight into the image. screen is set only after binding because paint returns early
      // while it is null.
      BufferedImage image = new BufferedImage(client.window.getContentWidth(), client.window.getContentHeight(), BufferedImage.TYPE_INT_RGB);
      RasterSurface.bind(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), image.getWidth(), image.getHeight());
      client.screen = image;
      client.window.repaint();
   }

   private static ResourceArchive loadArchive(String name) throws IOException {
      return new ResourceArchive(ResourceArchive.readFile(new File(AppDataLocator.getDirectory() + name)));
   }

   private static void startDaemon(Runnable task) {
      Thread thread = new Thread(task);
      thread.setDaemon(true);
      thread.start();
   }

   // The bar and the status text, in the middle of the window.
   void drawProgress(int percent, String text) {
      Graphics graphics = window.getGraphics();
      // For content 640 wide, x = 320 - 152 = 168; the black box is 304 by 60 and the outline is
      // 304 by 34.
      int x = window.getContentWidth() / 2 - 152;
      int y = window.getContentHeight() / 2 - 18;
      graphics.setColor(Color.BLACK);
      graphics.fillRect(x, y, 304, 60);
      graphics.setColor(new Color(Palette.selectedRgb));
      graphics.drawRect(x, y, 303, 33);
      // The fill is percent * 3 wide and starts at x + 2, so 100 percent gives 300 pixels, ending
      // inside the outline's right edge at x + 303.
      graphics.fillRect(x + 2, y + 2, percent * 3, 30);
      // The text is centred on x + 152, with its baseline 52 below the top of the box.
      graphics.drawString(text, x + 152 - graphics.getFontMetrics().stringWidth(text) / 2, y + 52);
      // Releases the Graphics that getGraphics handed out.
      graphics.dispose();
   }

   // Once loading has ended: the messages, newest at the bottom, in the loaded font.
   @Override
   public void paint(Graphics graphics) {
      if (screen == null) {
         return;
      }
      // The whole surface is cleared to black on each paint, so old text leaves no trace.
      Arrays.fill(RasterSurface.pixels, 0);
      if (font != null) {
         // Starts 4 pixels above the bottom and moves up lineHeight + 2 per message, newest first;
         // it stops once y is no greater than lineHeight, so no line starts above the top. With
         // lineHeight 4 and height 480, y runs 476, 470, 464 and so on.
         int y = RasterSurface.clipBottom - 4;
         for (int i = messages.size() - 1; i >= 0 && y > font.lineHeight; i--, y -= font.lineHeight + 2) {
            font.drawStringLeft(Palette.selectedRgb, messages.get(i), y, 4);
         }
      }
      Insets insets = window.getInsets();
      // Drawn at the insets so the image sits inside the frame's borders.
      graphics.drawImage(screen, insets.left, insets.top, null);
   }

   @Override
   public void update(Graphics graphics) {
      paint(graphics);
   }

   // C opens the colour dialog; V is held to talk.
   @Override
   public void keyPressed(KeyEvent event) {
      if (event.getKeyCode() == KeyEvent.VK_C) {
         JColorChooser chooser = new JColorChooser(new Color(Palette.selectedRgb));
         // The modal dialog blocks here until it is closed. OK runs ColorPickListener, which
         // stores the chosen colour in Palette.selectedRgb; cancel runs EmptyActionListener, which
         // leaves it. The repaint then redraws the text.
         JColorChooser.createDialog(window, "", true, chooser, new ColorPickListener(this, chooser), new EmptyActionListener(this)).setVisible(true);
         window.repaint();
      } else if (event.getKeyCode() == KeyEvent.VK_V && !AudioRecorder.recording) {
         AudioRecorder.recording = true;
         startDaemon(new AudioCaptureTask(AudioRecorder.getInstance()));
      }
   }

   @Override
   public void keyReleased(KeyEvent event) {
      if (event.getKeyCode() == KeyEvent.VK_V) {
         // Clearing the flag is what lets a running record call return.
         AudioRecorder.recording = false;
      }
   }

   public void addMessage(String text, int type, String sender) {
      messages.add(text);
      if (window != null) {
         window.repaint();
      }
   }

   public void showProgress(int percent, String text) {
      // Only the target and the text change here; drawing happens on the loop threads.
      targetProgress = percent;
      status = text;
   }

   public void setOption(int value) {
      clanId = value;
   }

   public static void selectOption(Option option) {
      selected = option;
   }

   public static Option getSelected() {
      return selected;
   }

   public static int getWindowOffset() {
      return windowOffset;
   }

   static boolean isStopped(GameClient client) {
      return client.stopped;
   }

   static int getProgress(GameClient client) {
      return client.progress;
   }

   static int getTargetProgress(GameClient client) {
      return client.targetProgress;
   }

   static void setProgress(GameClient client, int value) {
      client.progress = value;
   }

   static String getStatus(GameClient client) {
      return client.status;
   }

   // A menu entry; its index is its place in options, from 1.
   public static final class Option {
      public int getIndex() {
         // An option that is not in options gets indexOf -1, so 0; the first entry gets 1.
         return options.indexOf(this) + 1;
      }
   }
}
