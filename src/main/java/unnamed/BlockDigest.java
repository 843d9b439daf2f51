package unnamed;

/**
 * Base class for digests that process their input in fixed-size blocks.
 */

public abstract class BlockDigest  
{
    /**
     * Current transform block.
     */
    private byte[] buffer = new byte[4];

	/**
	 * Current offset within transform block.
	 */
	private int     bufferPos = 0;

    /**
     * Byte length of the digested data.
     */
    private long    byteCount;
 
 
    /**
     * Protected constructor.
     */
    protected BlockDigest()
    {
        ;
    }
 
    /**
     * Processes one block of input starting at the given offset.
     */
    protected abstract void processBlock(byte[] buffer, int offset);
 
    /**
     * Appends the length of the digested data, in bits.
     * @param bitLength the bit length of the digested data.
     */
    protected abstract void appendLength(long bitLength);

    /**
     * Perform the final digest transform.
     */
    protected abstract void processFinalBlock();

 
    private void updateByte(byte inbyte)
    {
        buffer[bufferPos++] = inbyte;
 
        if (bufferPos == buffer.length) 
        {
            processBlock(buffer, 0);
            bufferPos = 0;
        }
 
        byteCount++;
    }
 
    /**
     * Update the digest with the data provided in the specified buffer.
     * @param input the buffer containing the data
     * @param offset the offset within input at which to begin updating.
     * @param length the size of the block within input to be updated.
     */
    public final void update(byte[] input, int offset, int length)
    {
        // complete the buffer
        while ((bufferPos != 0) && (length > 0)) 
        {
            updateByte(input[offset]);
            offset++;
            length--;
        }
 
        // process whole buffers
        while (length > buffer.length) 
        {
            processBlock(input, offset);
            offset += buffer.length;
            length -= buffer.length;
            // Full blocks bypass updateByte, so byteCount is advanced here to keep the bit length
            // right.
            byteCount += buffer.length;
        }
 
        // load in the remainder
        while (length > 0) 
        {
            updateByte(input[offset]);
            offset++;
            length--;
        }
    }
 
    /**
     * Close the digest, producing the final digest value.
     */
    public final void finish()
    {
        // Length is captured before padding. Example: 3 bytes gives 24 bits.
        long    bitLength = (byteCount << 3);

        // add the pad bytes.
        updateByte((byte)128);
        // Zero-fills to the block boundary after the 0x80 marker. Example: 3 bytes of data plus
        // the marker fill the 4-byte block exactly, so no zeros are added.
        while (bufferPos != 0)
        {
            updateByte((byte)0);
        }

        appendLength(bitLength);
 
        processFinalBlock();

    }


	/**
	 * Clears the counters and buffer so the instance can digest a new message. Subclass state is
	 * not cleared here.
	 */
	public void reset()
	{
		byteCount = 0;
		bufferPos = 0;

		for (int i = 0; i < buffer.length; i++) 
		{
			buffer[i] = 0;
		}
	}
}
