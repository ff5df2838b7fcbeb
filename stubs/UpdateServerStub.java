import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

// Stand-in for the game's update server, which can't be had here. It serves one zip file on loopback,
// port 43599, answering UpdateClient's command bytes: 2, the file's size as a long; 1, the file's bytes;
// 3, the end of the connection.
public class UpdateServerStub {
   public static void main(String[] args) throws IOException {
      byte[] file = Files.readAllBytes(Paths.get(args[0]));
      try (ServerSocket server = new ServerSocket(43599, 50, InetAddress.getLoopbackAddress())) {
         System.out.println("Serving " + args[0] + " (" + file.length + " bytes) on " + server.getLocalSocketAddress());
         serve(server, file);
      }
   }

   // Answers each connection on a thread of its own until the server socket closes.
   static void serve(ServerSocket server, byte[] file) {
      while (true) {
         Socket socket;
         try {
            socket = server.accept();
         } catch (IOException e) {
            return;
         }
         new Thread(() -> answer(socket, file)).start();
      }
   }

   private static void answer(Socket socket, byte[] file) {
      try (socket) {
         InputStream in = socket.getInputStream();
         DataOutputStream out = new DataOutputStream(socket.getOutputStream());
         int command;
         while ((command = in.read()) != -1 && command != 3) {
            if (command == 2) {
               out.writeLong(file.length);
            } else if (command == 1) {
               out.write(file);
            }
            out.flush();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}
