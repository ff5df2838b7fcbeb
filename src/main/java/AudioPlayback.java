/*
 * Singleton playback buffer sized like the capture buffer; callers call prepareBuffer, fill data
 * and dataLength, then play, which decodes and plays them on a new thread.
 */
import javax.sound.sampled.AudioFormat;

public class AudioPlayback {

	private static AudioPlayback instance = new AudioPlayback();
	private AudioFormat format;
	public byte[] data;
	public int dataLength;
	private boolean playing;

	public static AudioPlayback getInstance() {
		return instance;
	}

	public void prepareBuffer() {
		format = AudioRecorder.getInstance().getFormat();
		int bufSize = (int) (format.getSampleRate() * format.getFrameSize()) * 3;
		data = new byte[bufSize];
	}

	public void play() {
		new Thread(new PlaybackTask(this)).start();
	}
	
	static AudioFormat getFormat(AudioPlayback context) {
		return context.format;
	}
}
