/*
 * Runs UpdateClient against a fake update server on loopback port 43599, first with nothing
 * listening, then serving a zip, then serving only half of it. It checks that zip entries land
 * under the client directory, that an entry reaching out through ".." writes nothing beside it,
 * and that a cut-off download unpacks nothing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class UpdateClientTest {
   @Test(timeout = 30000)
   public void downloadsAndUnpacksIntoTheClientDirectoryOnly() throws Exception {
      File home = Files.createTempDirectory("home").toFile();
      // With user.home pointing at a fresh temporary directory, AppDataLocator resolves inside it.
      System.setProperty("user.home", home.getPath());
      // UpdateClient reports progress to display, whose target is checked further down.
      GameClient.display = new GameClient();

      // no server: nothing to download
      UpdateClient.fetchFileSize();
      assertTrue(UpdateClient.verifyInstall());
      assertArrayEquals(new String[0], home.list());

      ByteArrayOutputStream zip = new ByteArrayOutputStream();
      try (ZipOutputStream out = new ZipOutputStream(zip)) {
         // "data/" is a directory entry, and "../outside" would land beside .gameclient if its
         // path were followed.
         for (String[] entry : new String[][] {{"readme.txt", "top"}, {"data/", ""}, {"data/file.txt", "inside"}, {"../outside", "escaped"}}) {
            out.putNextEntry(new ZipEntry(entry[0]));
            out.write(entry[1].getBytes());
         }
      }
      try (ServerSocket server = new ServerSocket(43599, 50, InetAddress.getLoopbackAddress())) {
         new Thread(() -> UpdateServerStub.serve(server, zip.toByteArray())).start();
         UpdateClient.fetchFileSize();
         assertFalse(UpdateClient.verifyInstall());
      }
      assertEquals("top", Files.readString(Paths.get(UpdatePaths.baseDir, "readme.txt")));
      assertEquals("inside", Files.readString(Paths.get(UpdatePaths.baseDir, "data", "file.txt")));
      // Only .gameclient exists under home, so "../outside" was not written.
      assertArrayEquals(new String[] {".gameclient"}, home.list());
      assertEquals(100, GameClient.getTargetProgress(GameClient.display));

      // a server that closes before the announced size: one retry, and nothing is unpacked
      Files.delete(Paths.get(UpdatePaths.baseDir, "readme.txt"));
      try (ServerSocket server = new ServerSocket(43599, 50, InetAddress.getLoopbackAddress())) {
         new Thread(() -> {
            while (true) {
               try (Socket socket = server.accept()) {
                  DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                  // Answers each byte of value 2 with the full size as a long, then sends half the
                  // zip and closes, so the download ends short.
                  while (socket.getInputStream().read() == 2) {
                     out.writeLong(zip.size());
                  }
                  out.write(zip.toByteArray(), 0, zip.size() / 2);
               } catch (IOException e) {
                  return;
               }
            }
         }).start();
         UpdateClient.fetchFileSize();
         assertFalse(UpdateClient.verifyInstall());
      }
      // readme.txt was deleted beforehand, so its absence shows the short download unpacked
      // nothing.
      assertFalse(new File(UpdatePaths.baseDir, "readme.txt").exists());
   }
}
