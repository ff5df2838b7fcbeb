/*
 * Mutable holder for input and output formats, volume, mode and sample parameters.
 */
import javax.sound.sampled.AudioFormat;

public final class AudioStreamInfo {
	public AudioFormat inputFormat;
	public AudioFormat outputFormat;
	byte mode;
	int level;
	public int volume;
	int bufferSize;
	int channels;
	int frameSize;
	int sampleRate;
	int sampleSizeBits;
}
