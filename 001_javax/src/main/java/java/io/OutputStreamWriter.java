package java.io;

import com.ibm.oti.io.CharacterConverter;
import com.ibm.oti.util.Msg;

/**
 * An outputStreamWriter is a bridge between a byte-based output stream
 * and a character-based output stream.  On each write, a character
 * converted is called to encode the characters.
 *
 * For top performance, it is advised to wrap a BufferedWriter
 * around an OutputStreamWriter.
 *
 * @see BufferedWriter
 */

public class OutputStreamWriter extends Writer
{
	/**
	 * Open state is held only by converter being non-null; close clears it.
	 */
	private OutputStream out;
	
	CharacterConverter converter;
	/**
	 * Encoded bytes wait here; pos counts the bytes buffered. close drops the buffer.
	 */
	private byte[] buf = new byte[8192];
	private int pos;

	public OutputStreamWriter(OutputStream o)
	{
		// The stream is the lock, so writers sharing one stream serialize their writes.
		super(o);   // super needs lock
		out = o;
		String encoding;
		if ((encoding = System.getProperty("microedition.encoding")) == null)
			encoding = "ISO8859_1";
		converter = CharacterConverter.getDefaultConverter(encoding);
	}

	/**
	 * Construct an OutputStreamWriter on the output stream o
	 * using the named character encoder.
	 *
	 * @param o An open OutputStream to write bytes
	 * @param enc An supported character encoding
	 * @exception UnsupportedEncodingException If the named encoding is not
	                     supported
	 */
	public OutputStreamWriter(OutputStream o, String enc) throws UnsupportedEncodingException
	{
		super(o);   // super needs lock
		out = o;
		converter = CharacterConverter.getConverter(enc);
		if(converter == null)
			throw new UnsupportedEncodingException(enc);
	}

	/**
	 * @exception IOException If an error occurs attempting to close this Writer.
	 */
	public void close() throws IOException
	{
		synchronized (lock) {
			if(isOpen()){
				// Must run before converter is cleared, because flush throws once the writer reads
				// as closed.
				this.flush();
				out.flush();
				out.close();
				buf = null;
				converter = null;
			}
		}
	}

	/**
	 * @exception IOException If an error occurs attempting to flush the contents to the OutputStream.
	 */
	public void flush()	throws IOException {
		synchronized (lock) {
			if(!isOpen())
				throw new IOException(Msg.getString("K0073"));	//$NON-NLS-1$
			if (pos > 0){
				out.write(buf, 0, pos);
			}
			out.flush();
			// If out.write throws, pos is not reset and the buffered bytes stay.
			pos = 0;
		}
	}

	private boolean isOpen() {
		if(converter != null)
			return true;
		return false;
	}

	/**
	 * Write len characters from the specified offset in the buffer.
	 *
	 * @param buf A character buffer
	 * @param offset Offset of the first character to write
	 * @param count Number of characters to write
	 * @exception IOException If an error occurs attempting to write to the OutputStream.
	 */

        public void write(char[] buf, int offset, int count)
		throws IOException
	{
		// Comparing count with buf.length - offset avoids int overflow of offset + count. A count
		// of 0 is accepted.
		if (offset < 0 || offset > buf.length || count < 0 || count > (buf.length - offset))
			throw new ArrayIndexOutOfBoundsException();

		synchronized (lock) {
			if(!isOpen())
				throw new IOException(Msg.getString("K0073"));	//$NON-NLS-1$

			byte[] outbuf = converter.convert(buf, offset, count);

			// When the new bytes don't fit, the buffered bytes go out first, then the new ones
			// directly, keeping order; for example, pos 8000 plus 300 bytes exceeds 8192. The
			// stream is then flushed.
			if(pos + outbuf.length > this.buf.length){
				out.write(this.buf, 0, pos);
				out.write(outbuf, 0, outbuf.length);

				out.flush();
				pos = 0;
			}else{
				System.arraycopy(outbuf, 0, this.buf, pos, outbuf.length);
				pos += outbuf.length;
			}
		}
	}

	/**
	 * Write a single character to the output stream.
	 *
	 * @param oneChar to write.
	 * @exception IOException If an error occurs attempting to write to the OutputStream.
	 */
	public void write(int oneChar)
		throws IOException
	{
		synchronized (lock) {
			if(!isOpen())
				throw new IOException(Msg.getString("K0073"));	//$NON-NLS-1$

			char[] ch = new char[1];
			// The cast keeps only the low 16 bits of oneChar.
			ch[0] = (char) oneChar;

			byte[] outbuf = converter.convert(ch, 0, 1);

			if(pos + outbuf.length > buf.length){
				out.write(buf, 0, pos);
				out.write(outbuf, 0, outbuf.length);

				out.flush();
				pos = 0;
			}else{
				System.arraycopy(outbuf, 0, buf, pos, outbuf.length);
				pos += outbuf.length;
			}
		}
	}

	/**
	 * Write a portion of a String.
	 *
	 * @param str A String
	 * @param offset Offset of the first character to write
	 * @param count Number of characters to write
	 * @exception IOException If an error occurs attempting to write to the OutputStream.
	 */

	public void write(String str, int offset, int count) throws IOException
	{
		if (offset < 0 || offset > str.length() || count < 0 || count > (str.length() - offset))
			throw new StringIndexOutOfBoundsException();

		synchronized (lock) {
			// The nested write takes the same lock again, which Java monitors allow.
			char[] buf = new char[count];
			str.getChars(offset, offset + count, buf, 0);
			write(buf, 0, buf.length);
		}
	}

}
