/*
 * Decompresses the owner's gzip data and plays it through an output line in the owner's format.
 */
import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

class PlaybackTask implements Runnable {
	final AudioPlayback owner;
	PlaybackTask(AudioPlayback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(owner.data);
			GZIPInputStream gzin = new GZIPInputStream(bais);
			// The frame count is dataLength divided by frame size, e.g. 48000 bytes of 2-byte
			// frames is 24000 frames.
			AudioInputStream in = new AudioInputStream(gzin, AudioPlayback.getFormat(owner),
					owner.dataLength / AudioPlayback.getFormat(owner).getFrameSize());
			SourceDataLine line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class,
					AudioPlayback.getFormat(owner)));
			line.open(AudioPlayback.getFormat(owner));
			line.start();
			int n;
			byte[] data = new byte[owner.dataLength];
			while ((n = in.read(data, 0, data.length)) != -1) {
				// Zero-byte reads are skipped rather than written.
				if (n > 0) {
					line.write(data, 0, n);
				}
			}
			// Drain waits for queued audio to finish playing before the line closes.
			line.drain();
			line.close();
		} catch (Exception e) {
			// Any failure only prints its stack trace, so playback stops silently to the user.
			e.printStackTrace();
		}
	}
}
