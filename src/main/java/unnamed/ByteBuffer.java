package unnamed;

/**
 * Basic abstraction for byte buffer.
 */
public final class ByteBuffer {

	public byte[] data = null;
	public int	  length = 0;

	public ByteBuffer(final int size) {
		// The length field starts at 0 regardless of the capacity.
		data = new byte[size];
	}

	public ByteBuffer() {
	}
}
