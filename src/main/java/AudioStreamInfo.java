public final class AudioStreamInfo {
	public FormatInfo inputFormat;
	public FormatInfo outputFormat;
	byte mode;
	int level;
	public int volume;
	int bufferSize;
	int channels;
	int frameSize;
	int sampleRate;
	int sampleSizeBits;
}
