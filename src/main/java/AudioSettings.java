public final class AudioSettings {
	public FormatInfo format;
	byte mode;
	int flags;
	public int level;
	int bufferSize;
	int channels;
	int frameSize;
	int sampleRate;
	int sampleSizeBits;
}
