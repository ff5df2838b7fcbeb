/**
 * Shows one download progress update: it turns bytes received and the time since the download
 * began into a per-second rate, and passes the percentage and a message built from its string
 * table to GameClient.display.showProgress. UpdateClient.downloadFile queues one task per change
 * in whole percent on a single-thread executor, so updates are shown in order.
 */
class ProgressTask implements Runnable {

    private final long totalBytes;

    private final int percent;
    /**
     * Measured once in the constructor, not when run executes. It is held at 1 or more so the
     * division in run never divides by zero when the task is built in the same millisecond as the
     * start.
     */
    long elapsedMillis;
    ProgressTask(long startTime, long bytes, int percentage) {
        totalBytes = bytes;
        percent = percentage;
        elapsedMillis = Math.max(1L, System.currentTimeMillis() - startTime);
    }

    @Override
    public void run() {
        // Bytes per millisecond times 1000, then divided by 1024. For example, 2,048,000 bytes
        // over 1000 ms gives 2048 * 1000 / 1024 = 2000.
        int rate = (int) (totalBytes / elapsedMillis) * 1000 / 1024;
        String speedUnit = strings[2];
        // Rates above 3072 are divided by 1024 again with integer division and labelled with
        // strings[1]; for example, 5000 becomes 4.
        if (rate > 3072) {
            speedUnit = strings[1];
            rate /= 1024;
        }
        // Nothing is shown from 99 percent up; downloadFile shows the 100 percent message itself
        // once its read loop ends.
        if (percent >= 99) {
            return;
        }

        GameClient.display.showProgress(percent, strings[3] + percent + strings[0] + rate + " " + speedUnit + strings[4]);
    }

    private static final String[] strings;
    // Decodes the XOR-obfuscated string table.
    static {
        // Each pass XORs the input with a key that repeats every five characters. caseKey starts
        // at -1, so the default branch fills slot 0, cases 0 to 2 fill slots 1 to 3, and case 3
        // fills slot 4 and ends the loop.
        String[] decoded = new String[5];
        String[] out = decoded;
        int idx = 0;
        String input = "";
        int caseKey = -1;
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
                                                               45
                                                             : 15
                                                         : 92
                                                       : 105
                                                 : 70));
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
                    break decode;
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
    }
}
