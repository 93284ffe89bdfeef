package com.ibm.ive.midp;

import com.ibm.oti.connection.file.FileInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The MidletProperties class reads and stores key/value pairs from the  
 * jar manifest and the jad manifest.
 * The jad manifest values take precedence over values reading from the jar file.
 */
public class MidletProperties extends Hashtable {
	
	/**
	 * Read buffer state shared across readLine calls; loadManifest resets it for each stream.
	 */
	private byte[] fBuffer;
	private int fOffset;
	private int fBufferLength;
	
	private final static boolean gFlexibleParsing = true;
	private static final String ENCODING = "UTF8";
	
	public MidletProperties() {
	}

	public MidletProperties(String jadFile, InputStream manifestFileStream) {
		InputStream jadFileStream = null;
		if(jadFile != null){
			try { 
				jadFileStream = new FileInputStream(jadFile); 
			} catch(IOException e) {
				System.err.println(MidpMsg.getString("MidletProperties.loadProperties.readError", "jar manifest"));  //$NON-NLS-1$//$NON-NLS-2$
				e.printStackTrace();
			}
		}
		// A jad that fails to open is reported and only the manifest is loaded.
		loadProperties(jadFileStream,manifestFileStream);
	}

	/**
	 * read properties into this object.
	 *
	 * @param jadFileStream  jad manifest input stream.
	 *                if null then only read in the jar manifest.
	 * @param manifestFileStream  open jar manifest input stream.
	 */
	public boolean loadProperties(InputStream jadFileStream, InputStream manifestFileStream) {
		// The manifest loads first so jad entries, put later, replace values with the same key.
		if (manifestFileStream != null) {
			try {
				loadManifest(manifestFileStream);
			} catch (IOException e) {
				System.err.println(MidpMsg.getString("MidletProperties.loadProperties.readError", "jar manifest"));  //$NON-NLS-1$//$NON-NLS-2$				
				e.printStackTrace();
				// A manifest read error returns false without reading the jad, which is closed.
				if (jadFileStream != null) {
				    try {jadFileStream.close();} catch(IOException ex) {}
				}
				return false;
			} finally {
			    try {manifestFileStream.close();} catch(IOException ex) {}
			}
		}
		if (jadFileStream != null) {
			try {
				try {
					loadManifest(jadFileStream);			
				} catch (IOException e) {	
					e.printStackTrace();
					return false;
				} finally {
				    try {jadFileStream.close();} catch(IOException ex) {}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Loads a JavaSoft Manifest file.
	 *
	 * @param is the InputStream of the manifest file.
	 */
	private void loadManifest(InputStream is) throws IOException {
		int pos = 0;
		fOffset = 0;
		fBufferLength = 0;
		fBuffer = new byte[1000/2];  //assume most manifest lines are short
		String ln = readLine(is);
		while (ln != null) {
			String linein = ln;		
			// check for lines split/wrapped
			ln = readLine(is);
			// A line starting with a space continues the previous one; that space is dropped.
			while(ln != null && ln.length() > 0 && ln.charAt(0) == ' ') {
				linein = new StringBuffer(String.valueOf(linein)).append(ln.substring(1)).toString();
				ln = readLine(is);
			}
			String key = linein;
			String value = ""; //$NON-NLS-1$
			// we accept both "key: value" and "key:value".
			// Action plan:
			//   1. first try to match on ": ".
			if((pos = linein.indexOf(": ")) > 0){ //$NON-NLS-1$
				key = linein.substring(0,pos);
				if(key.length() < linein.length())
					value = linein.substring(pos+2).trim();
			}else{
				//   2. if that fails then try just on ":".
				int firstColon = linein.indexOf(':');
				if (firstColon != -1) {
					key = linein.substring(0,firstColon);
					if (key.length() < linein.length())
						value = linein.substring(firstColon + 1).trim();
				}
			}
			// Lines with no colon or an empty value are skipped.
			if(key != null && value.length() > 0){
				put(key,value);
			}
		}
		fBuffer = null;
	}

	
	/**
	 * Simple readLine method to parse properties lines
	 *
	 * @param is open stream
	 * @return line of text without line termination chars
	 */
	private String readLine(InputStream is) throws IOException {
		boolean done = false;
		StringBuffer sb = new StringBuffer(100);
		final int NONE = 0;
		final int SLASH = 1;
		final int UNICODE = 2;
		int mode = NONE;
		int unicode = 0;
		int count = 0;
		int bufferStart = fOffset;		
		
		int length;
		
		while(!done){
			while(fOffset < fBufferLength){
				// Bytes are signed, so 0x80 and above are negative; the checks below mask with
				// 0xff.
				int ch = fBuffer[fOffset];
				fOffset++;
				
				if(mode == UNICODE) {
		            int digit = Character.digit((char)ch, 16);
		            if(digit >= 0) {
		                unicode = (unicode << 4) + digit;
		                if(++count == 4) {
		                    mode = NONE;
		                    ch = unicode;
		                    // Escaped control characters are dropped, not rejected.
		                    if(ch >= 0x20 && ch != 0x7F)
		                        sb.append((char)ch);
		                    // Skips the escape's bytes so they are not copied again as raw text.
		                    bufferStart = fOffset;
		                    continue;
		                }
		            }
		        }
				
				if(mode == SLASH){
					if((ch == 'u')) {
		                count = 0;
		                unicode = 0;
		                mode = UNICODE; //waiting for four unicode characters
		                continue;
		            }
	                // Text before the backslash was already flushed, so appending it here keeps
	                // the order.
	                sb.append('\\');
		            mode = NONE;
				}
				if(mode == NONE){
				 	switch(ch){
				 		case '\r':
				 		case '\n':
				 		case '\\':
							// Decodes the raw bytes up to, not including, this terminator as
							// UTF-8.
							length = fOffset - 1 - bufferStart;
							if(length > 0)
								sb.append(new String(fBuffer,bufferStart,length,ENCODING));
				 			if (ch == '\n')
				 				return sb.toString();
				 			if (ch == '\\')
				 				mode = SLASH;
							bufferStart = fOffset;				 			
				 			break;
				 		default:
					 		// Tab is allowed; other control bytes and DEL throw, naming the byte,
					 		// e.g. 7 as "0x07".
					 		if(((ch & 0xff) < 0x20 || (ch & 0xff) == 0x7F) && (ch & 0xff) != 0x9){
						    	StringBuffer s = new StringBuffer(4);
						    	s.append("0x"); //$NON-NLS-1$
						    	int data = (byte)ch & 0xff;
						    	if(data <= 0xF)
						    		s.append('0');
						    	s.append(Integer.toHexString(data));
						    	throw new IOException(MidpMsg.getString("MidletProperties.readLine.invalid",s.toString())); //$NON-NLS-1$
				 			}
				 	}
				}
			}
			//at this point buffer is empty and needs to be reloaded
			
			//need to save chars save chars through end of the buffer;
			length = fOffset - bufferStart;
			int numRead = 0;
			// Bytes of an unfinished line move to the front of an array twice as large, e.g. 500
			// to 1000, so long lines keep growing it.
			if(length > 0){
				byte[] temp = new byte[fBuffer.length*2];
				System.arraycopy(fBuffer,bufferStart,temp,0,length);
				numRead = is.read(temp,length,temp.length - length);
				fBufferLength = length + numRead;
				fBuffer = temp;
				fOffset = length;
			}else{
				numRead = is.read(fBuffer);
				fBufferLength = numRead;
				fOffset = 0;
			}
			
			bufferStart = 0;
			
			if(numRead == -1)
				done = true;
		}
		// At end of stream a final line without LF is still returned.
		length = fOffset - bufferStart;
		if(length > 0){
			sb.append(new String(fBuffer,bufferStart,length,ENCODING));		
			return sb.toString();
		}
		// null only once the stream is done; an empty line yields "".
		return null;
	}
	
	private String unescapeUnicode(String s) {
		final int NONE = 0;
		final int SLASH = 1;
		final int UNICODE = 2;
		int mode = NONE;
		int unicode = 0;
		int count = 0;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if(mode == UNICODE) {
				int digit = Character.digit(ch, 16);
				if(digit >= 0) {
					unicode = (unicode << 4) + digit;
					if(++count == 4) {
						ch = (char)unicode;
						mode = NONE;
					}
				}
			}
			if(mode == SLASH) {
				if(ch == 'u') {
					count = 0;
					unicode = 0;
					mode = UNICODE;
					continue;
				}
				sb.append('\\');
				mode = NONE;
			}
			if(mode == NONE) {
				switch(ch){
					case '\\':
						mode = SLASH;
						break;
					default:
						sb.append(ch);
				}
			}
		}
	
		return sb.toString();
	}
}
