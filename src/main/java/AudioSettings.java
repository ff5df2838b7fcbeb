/*
 * Mutable holder for an audio format, mode, level and sample parameters.
 */
import javax.sound.sampled.AudioFormat;

public final class AudioSettings {
	public AudioFormat format;
	byte mode;
	int flags;
	public int level;
	int bufferSize;
	int channels;
	int frameSize;
	int sampleRate;
	int sampleSizeBits;
}
