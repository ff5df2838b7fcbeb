/*
 * Records from a capture line and passes each chunk of bytes to the audio processor until the
 * recorder's recording flag is cleared or the line reports end of stream. The line's format comes
 * from the recorder singleton, not from the recorder field. Status and error messages go to the
 * game's message log, and their text is taken from the strings table built once in the static
 * initializer.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

class AudioCaptureTask implements Runnable {
	final AudioRecorder recorder;

	AudioCaptureTask(AudioRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		AudioFormat fmt = AudioRecorder.getInstance().getFormat();
		DataLine.Info info = new DataLine.Info(TargetDataLine.class, fmt);

		GameClient.messageLog.addMessage(strings[2], 0, "");
		try {
			TargetDataLine line = (TargetDataLine) AudioSystem.getLine(info);
			line.open(fmt);
			line.start();
			// Three seconds of audio: frames per second times bytes per frame times 3, e.g. 8000
			// Hz with 2-byte frames gives 48000 bytes.
			int bufSize = (int) (fmt.getSampleRate() * fmt.getFrameSize()) * 3;
			byte[] data = new byte[bufSize];
			int n;
			// The recording flag is checked only between reads, so stopping can take up to one
			// full buffer of audio.
			while (recorder.recording && (n = line.read(data, 0, data.length)) != -1) {
				AudioProcessor.getInstance().process(data, n);
			}
			// Only reached on a normal exit from the loop, so an exception skips stopping and
			// closing the line.
			line.stop();
			line.close();
			return;
		} catch (Exception e) {
			String message = e.getMessage();
			// One kind of failure, recognised by a substring of the exception message, gets its
			// own message; any other failure logs two messages instead.
			if (message != null && message.contains(strings[4])) {
				GameClient.messageLog.addMessage(strings[3], 0, "");
				return;
			}
			GameClient.messageLog.addMessage(strings[0], 0, "");
			GameClient.messageLog.addMessage(strings[1], 0, "");
			return;
		}
	}

	private static final String[] strings;

	static {
		int step = -1;
		String[] decoded = new String[5];
		// The step variable walks the entries in order 0 to 4, then returns to -1 to end the loop.
		while (true) {
			String value;

			switch (step) {
				case -1:
					value = "";
					decoded[0] = decode(value).intern();
					step = 0;
					break;
				case 0:
					value = "";
					decoded[1] = decode(value).intern();
					step = 1;
					break;
				case 1:
					value = "";
					decoded[2] = decode(value).intern();
					step = 2;
					break;
				case 2:
					value = "";
					decoded[3] = decode(value).intern();
					step = 3;
					break;
				case 3:
					value = "";
					decoded[4] = decode(value).intern();
					step = -1;
					break;

			}

			if (step == -1) {
				break;
			}

		}
		strings = decoded;
	}

	// Each character is XOR-masked with a repeating five-value key
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The index modulo 5 chooses the key position, so index 7 uses 14; XOR with the same
			// key restores the input.
			switch (i % 5) {
				case 0:
					key = 81;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 11;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
