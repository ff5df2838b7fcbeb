/*
 * Fetches a zip archive from an update server over a plain socket and unpacks it under
 * UpdatePaths.baseDir. fetchFileSize sends request byte 2 and reads the archive length into
 * fileSize. verifyInstall accepts an existing archive of exactly that length plus a marker file,
 * and otherwise calls downloadFile. downloadFile sends byte 1, reads fileSize bytes into memory
 * while queuing ProgressTask updates, writes them to UpdatePaths.archivePath, sends byte 3 and
 * calls extractArchive. The static socket and fileSize link these calls; while fileSize is still
 * 0, verifyInstall reports success without checking or downloading anything.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateClient {

    private static final String[] strings;

    /**
     * This connection is opened by fetchFileSize and reused by downloadFile while it is still
     * connected. verifyInstall closes it when the install is already complete.
     */
    private static Socket socket;

    /**
     * Set by fetchFileSize and 0 until then. downloadFile casts it to int to size its buffer.
     */
    public static long fileSize;

    private static final int bufferSize = 1024;

    public static boolean updateReady;

    public static boolean downloadPending;

    /**
     * Set while downloadFile runs its one retry, so that a failure inside the nested call returns
     * instead of retrying again.
     */
    private static boolean retrying;

    public static final String baseDir;

    public static void fetchFileSize() {
        try {
            socket = new Socket(strings[1], 43599);
            // The timeout stays on the socket, so downloadFile's reads on a reused connection also
            // fail after 2 seconds without data.
            socket.setSoTimeout(2000);
            OutputStream out = socket.getOutputStream();
            // The server answers request byte 2 with an 8-byte big-endian long, which is taken as
            // the archive size.
            out.write(2);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            fileSize = in.readLong();
            System.out.println(strings[0] + fileSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean verifyInstall() {
        if (fileSize == 0) {
            return true;
        }
        File root = new File(UpdatePaths.baseDir);
        File archiveFile = new File(UpdatePaths.baseDir + strings[7]);
        File marker = new File(UpdatePaths.baseDir + strings[8]);
        // The install counts as ready only when the directory, the archive at exactly fileSize
        // bytes and the marker all exist. For example, an archive one byte short starts a fresh
        // download.
        if (root.exists() && archiveFile.exists() && archiveFile.length() == fileSize && marker.exists()) {
            updateReady = true;
            if (socket == null || !socket.isConnected()) {
                return true;
            }
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        if (!root.exists()) {
            // mkdir creates only the last directory level, not missing parents.
            root.mkdir();
        }
        if (!downloadPending) {
            downloadFile();
        }
        return false;
    }

    public static void downloadFile() {
        boolean skipChecks = AppFlags.flowFlag;
        try {
            if (socket == null || !socket.isConnected()) {
                socket = new Socket(strings[4], 43599);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A single worker runs the ProgressTask updates one at a time, in the order they were
        // submitted.
        ExecutorService reporter = Executors.newSingleThreadExecutor();
        try (FileOutputStream fout = new FileOutputStream(UpdatePaths.archivePath)) {
            OutputStream out = socket.getOutputStream();
            out.write(1);
            long written = 0L;
            int percent;
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The whole archive is held in memory and written to disk only after every byte has
            // arrived.
            byte[] data = new byte[(int) fileSize];
            long timer = System.currentTimeMillis();
            int prev = 0;
            // With the flag set, the first read happens before the size check.
            while (skipChecks || written < fileSize) {
                skipChecks = false;
                // Each read continues at the current offset and asks for at most the bytes still
                // missing, so partial reads fill the buffer in sequence.
                int read = in.read(data, (int) written, (int) (fileSize - written));
                if (read < 0) {
                    throw new EOFException();
                }
                written += read;
                // For example, 1,500 of 3,000 bytes gives 50. A task is queued only when this
                // whole-number value changes, so there is at most one per percent.
                percent = (int) ((double) written / fileSize * 100.0D);
                if (percent != prev) {
                    prev = percent;
                    reporter.submit(new ProgressTask(timer, written, percent));
                }
            }
            reporter.shutdown();
            // This is shown directly because ProgressTask shows nothing for 99 and above.
            GameClient.display.showProgress(100, strings[5]);
            fout.write(data);
            fout.flush();
            fout.close();
            out = socket.getOutputStream();
            // Byte 3 is sent once the archive is on disk; nothing is read back.
            out.write(3);
            timer = System.currentTimeMillis() - timer;
            System.out.println(strings[2] + timer);
            extractArchive();
        } catch (Exception e) {
            e.printStackTrace();
            reporter.shutdown();
            GameClient.display.showProgress(100, strings[6]);
            // One retry, on a new connection.
            if (retrying) {
                return;
            }
            retrying = true;
            try {
                socket.close();
                socket = new Socket(strings[3], 43599);
                // The nested call sees retrying set, so if it also fails it returns at the check
                // above. Clearing the flag afterwards lets a later download retry once again.
                downloadFile();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            retrying = false;
        }
    }

    public static void extractArchive() {
        // When the flag is off, directory entries are only created, and an entry named exactly
        // UpdatePaths.archivePath is written to that path and ends the loop. Other entries are
        // written under UpdatePaths.baseDir only if isInsideBase accepts their name.
        boolean skipChecks = AppFlags.flowFlag;
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(UpdatePaths.archivePath));
             ZipInputStream zin = new ZipInputStream(buf)) {
            ZipEntry e = null;
            while ((e = zin.getNextEntry()) != null) {
                boolean inside = isInsideBase(e.getName());
                if (e.isDirectory()) {
                    if (inside) {
                        new File(UpdatePaths.baseDir + e.getName()).mkdir();
                    }
                    if (!skipChecks) {
                        continue;
                    }
                }
                if (e.getName().equals(UpdatePaths.archivePath)) {
                    saveEntry(zin, UpdatePaths.archivePath);
                    if (!skipChecks) {
                        break;
                    }
                }
                if (inside) {
                    // Entries that isInsideBase rejects are skipped without any error.
                    saveEntry(zin, UpdatePaths.baseDir + e.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only names that, after normalizing, are relative and do not begin with "..". For
     * example, a/../b becomes b and passes, while ../x and /x fail, as does any name the platform
     * cannot parse.
     */
    private static boolean isInsideBase(String name) {
        try {
            Path p = Paths.get(name).normalize();
            return !p.isAbsolute() && p.getRoot() == null && !p.startsWith("..");
        } catch (InvalidPathException ex) {
            return false;
        }
    }

    /**
     * Creates missing parent directories, then copies the current entry in 1024-byte chunks.
     * ZipInputStream.read returns -1 at the end of the current entry, so the caller's getNextEntry
     * can move on to the next entry afterwards.
     */
    private static void saveEntry(ZipInputStream zin, String path) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream fout = new FileOutputStream(path)) {
            byte[] buffer = new byte[bufferSize];
            int n = 0;
            while ((n = zin.read(buffer)) != -1) {
                fout.write(buffer, 0, n);
            }
        }
    }

    // Decodes the XOR-obfuscated string table.
    static {
        // caseKey starts at 8, so the first pass goes to decodedBaseDir and the next fills slot 0
        // through the default branch. Cases 0 to 6 then fill slots 1 to 7, and case 7 fills slot 8
        // and ends the loop. Every pass XORs characters with a key that repeats every five
        // positions.
        String[] decoded = new String[9];
        String[] out = decoded;
        int idx = 0;
        String input = "";
        int caseKey = 8;
        String decodedBaseDir = null;
        decode:
        while (true) {
            int stage = caseKey;
            char[] buf = input.toCharArray();
            int n = buf.length;
            int pos = 0;
            while (pos < n) {
                buf[pos] = (char) (buf[pos] ^ ((pos % 5 != 0) ?
                                                   (pos % 5 != 1) ?
                                                       (pos % 5 != 2) ?
                                                           (pos % 5 != 3) ?
                                                               65
                                                             : 14
                                                         : 29
                                                       : 95
                                                 : 100));
                pos++;
            }
            String str = new String(buf).intern();
            switch (stage) {
                case 0 -> {
                    out[idx] = str;
                    out = decoded;
                    idx = 2;
                    input = "";
                    caseKey = 1;
                    continue;
                }
                case 1 -> {
                    out[idx] = str;
                    out = decoded;
                    idx = 3;
                    input = "";
                    caseKey = 2;
                    continue;
                }
                case 2 -> {
                    out[idx] = str;
                    out = decoded;
                    idx = 4;
                    input = "";
                    caseKey = 3;
                    continue;
                }
                case 3 -> {
                    out[idx] = str;
                    out = decoded;
                    idx = 5;
                    input = "";
                    caseKey = 4;
                    continue;
                }
                case 4 -> {
                    out[idx] = str;
                    out = decoded;
                    idx = 6;
                    input = "";
                    caseKey = 5;
                    continue;
                }
                case 5 -> {
                    out[idx] = str;
                    out = decoded;
                    idx = 7;
                    input = "";
                    caseKey = 6;
                    continue;
                }
                case 6 -> {
                    out[idx] = str;
                    out = decoded;
                    idx = 8;
                    input = "";
                    caseKey = 7;
                    continue;
                }
                case 7 -> {
                    out[idx] = str;
                    break decode;
                }
                case 8 -> {
                    decodedBaseDir = str;
                    input = "";
                    caseKey = -1;
                    continue;
                }
                default -> {
                    out[idx] = str;
                    out = decoded;
                    idx = 1;
                    input = "";
                    caseKey = 0;
                    continue;
                }
            }
        }
        strings = decoded;
        baseDir = decodedBaseDir;
        // Both flags start false; only verifyInstall sets updateReady to true.
        downloadPending = false;
        updateReady = false;
    }
}
