/*
 * Writes the current client settings to a file under the application data directory, replacing any
 * earlier file. The values go out in the order that SettingsLoader.loadSettings reads them back.
 * SettingsLoader.startSaver runs it on its own thread, and any exception is ignored.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

class SettingsSaveTask implements Runnable {

    private static final String fileName;

    @Override
    public void run() {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(AppDataLocator.getDirectory() + fileName)))) {
            out.writeInt(GameClient.clientVersion);
            out.writeInt(GameClient.clanId);
            // Flags are written as whole ints, 1 or 0, to match the readInt() == 1 checks on load.
            out.writeInt(GameClient.keepOpen ? 1 : 0);
            out.writeInt(GameClient.bigMap ? 1 : 0);
            // This is one byte: 0 when nothing is selected, otherwise the selected option's index.
            // write keeps only the low eight bits.
            out.write(GameClient.getSelected() == null ? 0 : GameClient.getSelected().getIndex());
            out.write(GameClient.chatMode);
            out.writeBoolean(GameClient.showNames);
            out.writeInt(GameClient.volume);
            out.writeBoolean(GameClient.runEscape);
            out.writeBoolean(GameClient.autoRetaliate);
            // Written as a single byte, so -1 is stored as 255; the loader turns 255 back into -1.
            out.write(GameClient.windowMode);
            out.writeBoolean(GameClient.autoAttack);
            out.writeBoolean(PrefFlags.compact);
            out.writeBoolean(PrefFlags.lowDetail);
            out.writeBoolean(GameClient.acceptTrade);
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
                                                           74
                                                         : 44
                                                     : 100
                                                   : 9
                                             : 88));
            pos++;
        }
        fileName = new String(buf).intern();
    }
}
