/*
 * Restores client settings from a file in the application data directory and starts the background
 * save. loadSettings reads each value in the same order that SettingsSaveTask writes it. Any
 * exception, including a missing or short file, is swallowed. Values read before the failure stay
 * applied and the rest keep their current values. startSaver runs SettingsSaveTask on a new
 * thread.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class SettingsLoader {

    private static final String fileName;

    public static void startSaver() {
        new Thread(new SettingsSaveTask()).start();
    }

    public static void loadSettings() {
        // The path is the directory string joined directly to fileName, with no separator added.
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(AppDataLocator.getDirectory() + fileName)))) {
            GameClient.clientVersion = in.readInt();
            // Only these four version numbers are kept; any other stored value becomes 0.
            if (GameClient.clientVersion != 562 && GameClient.clientVersion != 525
                    && GameClient.clientVersion != 535 && GameClient.clientVersion != 474) {
                GameClient.clientVersion = 0;
            }
            GameClient.display.setOption(in.readInt());
            GameClient.keepOpen = in.readInt() == 1;
            GameClient.bigMap = in.readInt() == 1;
            // Stored as a 1-based index; 0 means nothing was selected.
            int menu = in.read();
            // A value outside 1 to options.size() leaves the selection as it is. With three
            // options, 3 selects options.get(2) and 4 does nothing.
            if (menu <= GameClient.options.size() && menu > 0) {
                GameClient.selectOption(GameClient.options.get(menu - 1));
            }
            GameClient.chatMode = in.read();
            GameClient.showNames = in.readBoolean();
            GameClient.volume = in.readInt();
            GameClient.runEscape = in.readBoolean();
            GameClient.autoRetaliate = in.readBoolean();
            GameClient.windowMode = in.read();
            GameClient.autoAttack = in.readBoolean();
            PrefFlags.compact = in.readBoolean();
            PrefFlags.lowDetail = in.readBoolean();
            GameClient.acceptTrade = in.readBoolean();
            // The saver writes windowMode as one byte, so a stored -1 comes back from read() as
            // 255; this maps it back to -1.
            if (GameClient.windowMode < -1 || GameClient.windowMode >= 255) {
                GameClient.windowMode = -1;
            }
        } catch (Exception e) {}
    }

    // Decodes the XOR-obfuscated settings file name.
    static {
        // Each character is XORed with a key that cycles every five positions, and the interned
        // result becomes fileName.
        char[] buf = "".toCharArray();
        int n = buf.length;
        int pos = 0;
        while (pos < n) {
            buf[pos] = (char) (buf[pos] ^ ((pos % 5 != 0) ?
                                               (pos % 5 != 1) ?
                                                   (pos % 5 != 2) ?
                                                       (pos % 5 != 3) ?
                                                           66
                                                         : 55
                                                     : 60
                                                   : 87
                                             : 118));
            pos++;
        }
        fileName = new String(buf).intern();
    }
}
