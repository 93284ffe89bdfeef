package com.ibm.ive.midp.ams;

import com.ibm.ive.midp.MidpMsg;
import com.ibm.oti.connection.file.FileOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * Downloads a URL to a file, handling HTTP status codes and basic authentication.
 */
public class FileDownloader {
	
	private static final int BUFFER_SIZE = 500;
	
		/**
	 * Opens input connection to URL.
	 * This method is equivalent to
	 * <code>Connector.open(url, Connector.READ, true)</code>.
	 *
	 * @return Connection to this URL, without timeouts set.
	 *
	 * @throws AmsException Error during creating connection.
	 */
	protected Connection openConnection(String url) throws AmsException {
	
		try {
			return Connector.open(url, Connector.READ, true);
		} catch(IOException e) {
			// Status 9 is used for any failure to open the connection.
			throw new AmsException(9,MidpMsg.getString("FileDownloader.openConnection.error.IOException", new String[] {url, e.getMessage()}));
		}
	}
	/**
	 * Downloads a file from given URL to specified file.
	 * <br>
	 * If the URL starts with "file:" then this method renames the file named
	 * after "file:" to the second file with filename given by targetFile
	 *
	 * @param url URL to be downloaded.
	 * @param targetFile Where to store the file.
	 * @param status Provides prompting and progress reporting when downloading.
	 *
	 * @throws AmsException Malformed URL or I/O error.
	 */
	public void downloadFile(String url, String targetFile, MidpStatus status) throws AmsException {
	    // The "file:" prefix is matched case-insensitively. Local files are renamed instead of
	    // streamed, so no progress is posted.
	    if (url != null && url.toLowerCase().startsWith("file:")) {
	        String filename = url.substring(5);
            // A file that cannot be moved in fails as a download that cannot connect.
            if (MidletCatalog.renameFile(filename, targetFile) == -1)
                throw new AmsException(9, MidpMsg.getString("FileDownloader.downloadFile.error.file_not_read", filename));
            return;
	    }
	    
	    Connection c = null;
	    try {
	
	        c = openConnection(url);
	        int length = -1;
	
	        // Check if it is a HTTP connection
	        if(c instanceof HttpConnection) {
	            // Repeats while the handler returns a different connection. After authentication,
	            // the new connection's response code is checked in turn, so a server that keeps
	            // answering 401 keeps prompting.
	            Connection oldConnection = null;
	            do {
	                oldConnection = c;
	                c = handleHttpResponseCode((HttpConnection)
	                            oldConnection, status);
	            } while(oldConnection != c);
	        }
	    	
		// 24000 ms socket read timeout, applied after the response code has been read.
		if(c instanceof com.ibm.oti.connection.http.Connection) {
            ((com.ibm.oti.connection.http.Connection)c).setSocketParameters(";so_timeout=" + 24000);            
        }	    
	
	
	        // Check if the length of the content is known
	        if(c instanceof ContentConnection) {
	            // The length is -1 when the server gives none. It is passed through to the
	            // progress reports unchanged.
	            length = (int) ((ContentConnection) c).getLength();
	        }
	
			// If successful then this is the connection usable for downloading
	        if(c instanceof InputConnection) {
	            InputConnection inputConnection = (InputConnection) c;
				saveFile(inputConnection.openInputStream(), targetFile, length, status);
	            return;
		}
	
	    } catch(IOException e) {
	        // Status 10 means an I/O error during transfer. Status 1 means the URL was rejected as
	        // malformed.
	        throw new AmsException(10,MidpMsg.getString("FileDownloader.downloadFile.error.IOException", new String[] {url, e.getMessage()}));
	    } catch(IllegalArgumentException e) {
	            throw new AmsException(1,MidpMsg.getString("FileDownloader.downloadFile.error.IllegalArgumentException", url));
	    } finally {
	        if(c != null) {
	            try {
	                c.close();
	            } catch(IOException e) {
	            }
	        }
	    }
	}
	
	/**
	 * Copies the stream into the file in blocks of BUFFER_SIZE bytes. Both streams are closed even
	 * when the copy fails, and errors from close are ignored.
	 */
	public void saveFile(InputStream input, String file, int length, MidpStatus status) throws AmsException {
	    try {
			FileOutputStream fileOutputStream = new FileOutputStream(file, false);
	            if(status != null) {
	                // An initial 0 report lets the status display the expected length, which may
	                // be -1, before any data arrives.
	                status.postBytesDownloaded(0, length);
	            }
	
				byte[] buffer = new byte[BUFFER_SIZE];
	            int count = 0;
	            int totalBytes = 0;
	
	            try {
	
	                long startTime = System.currentTimeMillis();
	                while((count = input.read(buffer, 0, BUFFER_SIZE)) != -1) {
	                    totalBytes += count;
	
	                    // Progress is posted at most once every 500 ms, not once per buffer.
	                    if(status != null && System.currentTimeMillis() - startTime > 500) {
	                        status.postBytesDownloaded(totalBytes, length);
	                        startTime = System.currentTimeMillis();
	                    }
	
	                    fileOutputStream.write(buffer,
	                            0, count);
	                }
	            } catch(IOException e) {System.err.println("IO Exception");
	                // Status 12 is a read or write error while saving.
	                throw new AmsException(12,MidpMsg.getString("FileDownloader.saveFile.error.IOException", e.getMessage()));
	            } finally {
	
	                try {
	                    fileOutputStream.close();
	                } catch(IOException e) {
						}
	
	                try {
	                    input.close();
	                } catch(IOException e2) {
						}
	            }
	    } catch(ConnectionNotFoundException e) {System.err.println("ConnectionNotFoundException");
			// Status 4 means the target file could not be opened.
			throw new AmsException(4,MidpMsg.getString("FileDownloader.saveFile.error.ConnectionNotFoundException", e.getMessage()));
	    }
	
	}
		
	/**
	 * Handles the response code of given HTTP connection.
	 * <br>
	 * It returns the given connection if the HTTP response code is
	 * HTTP_OK, HTTP_CREATED, HTTP_NON_AUTHORITATIVE or HTTP_RESET.
	 * <br>
	 * It returns a new connection with authentication properties set
	 * for HTTP_UNAUTHORIZED or HTTP_PROXY_AUTH.
	 * <br>
	 * It throws an <code>AmsException</code> for any other response code,
	 * or when an <code>IOException</code> was thrown.
	 *
	 * @param c HTTP connection whose response to be handled.
	 * @param status Provides prompting for username and password when
	 *                      downloading.
	 *
	 * @return Connection to this URL, without timeouts set.
	 *
	 * @throws AmsException Error during creating connection.
	 */
	public Connection handleHttpResponseCode(HttpConnection c,
	        MidpStatus status) throws AmsException {
	
	    try {
	        int responseCode = c.getResponseCode();
	        // Redirects are not followed: they fail with status 9. HTTP_UNAVAILABLE gives 11,
	        // which Autotester retries. Unlisted codes give 255.
	        switch (responseCode) {
	        case HttpConnection.HTTP_OK:
	        case HttpConnection.HTTP_CREATED:
            case HttpConnection.HTTP_NON_AUTHORITATIVE:
            case HttpConnection.HTTP_RESET:
            	return c;
	
	        case HttpConnection.HTTP_UNAUTHORIZED:
	        case HttpConnection.HTTP_PROXY_AUTH:
	            // Returns a fresh connection. The caller's loop then checks that connection's
	            // response code.
	            return handleAuthentication(c, status);
	
	        case HttpConnection.HTTP_MOVED_TEMP:
            case HttpConnection.HTTP_MOVED_PERM:
			case HttpConnection.HTTP_USE_PROXY:  
            case HttpConnection.HTTP_TEMP_REDIRECT: 
                throw new AmsException(9,MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.content_has_moved"));
	
	        case HttpConnection.HTTP_UNAVAILABLE:
	            throw new AmsException(11,MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.busy_server"));
	        case HttpConnection.HTTP_ACCEPTED:
            case HttpConnection.HTTP_NO_CONTENT:
            case HttpConnection.HTTP_PARTIAL:   
            case HttpConnection.HTTP_MULT_CHOICE:
            case HttpConnection.HTTP_SEE_OTHER:
            case HttpConnection.HTTP_NOT_MODIFIED:
            case HttpConnection.HTTP_BAD_REQUEST:
            case HttpConnection.HTTP_PAYMENT_REQUIRED:
            case HttpConnection.HTTP_FORBIDDEN:
            case HttpConnection.HTTP_NOT_FOUND:
            case HttpConnection.HTTP_BAD_METHOD:
            case HttpConnection.HTTP_NOT_ACCEPTABLE:
            case HttpConnection.HTTP_CLIENT_TIMEOUT:
            case HttpConnection.HTTP_CONFLICT:
            case HttpConnection.HTTP_GONE:
            case HttpConnection.HTTP_LENGTH_REQUIRED:
            case HttpConnection.HTTP_PRECON_FAILED:
            case HttpConnection.HTTP_ENTITY_TOO_LARGE:
            case HttpConnection.HTTP_REQ_TOO_LONG:
            case HttpConnection.HTTP_UNSUPPORTED_TYPE: 
            case HttpConnection.HTTP_REQ_RANGE_NOT_SATISFIABLE:
            case HttpConnection.HTTP_EXPECT_FAILED:
            case HttpConnection.HTTP_INTERNAL_ERROR:
            case HttpConnection.HTTP_NOT_IMPLEMENTED:
            case HttpConnection.HTTP_BAD_GATEWAY:
            case HttpConnection.HTTP_GATEWAY_TIMEOUT:
            case HttpConnection.HTTP_VERSION:             
                throw new AmsException(9,MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.connection_failed"));
	
	        default:
            throw new AmsException(255,MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.unknown_HTTP_response_code"));
	        }
	
	    } catch(IOException e) {
	        // Status 9 is also used when reading the response code fails.
	        throw new AmsException(9,MidpMsg.getString("FileDownloader.handleHttpResponseCode.error.IOException", new String[] {c.getURL(), e.getMessage()}));
	    }
	}
	
	/**
	 * Handles the authentication for given connection.
	 *
	 * @param connection HTTP connection which requires authentication.
	 * @param status Provides prompting for username and password.
	 *
	 * @return Connection with authentication properties set.
	 *
	 * @throws AmsException Error during creating the connection.
	 */
	protected Connection handleAuthentication(HttpConnection connection,
	        MidpStatus status) throws AmsException {
	
	    try {
	
	        // Get the HTTP authentication header
	        // A proxy sends its challenge in its own header
	        String authHeader = connection.getHeaderField(connection.getResponseCode() == HttpConnection.HTTP_PROXY_AUTH
	                ? "Proxy-Authenticate" : "WWW-Authenticate");
	
            // Authentication header structure:
            //   'auth mode' 'auth parameters'
	        // The authentication mode ends at the first space
	        int index = authHeader.indexOf(' ');
	        // The scheme is the text before the first space, lowercased. A header with no space
	        // throws from substring, and a missing header throws on null.
	        String authenicationType = authHeader.substring(
	        	0, index).trim().toLowerCase();
	
	        Hashtable authParams = parseAuthenticationParameters(
	        authHeader.substring(
	        	index).trim());
	
	        // Handle different authentication methods
			if(authenicationType.equals("basic")) {
				return handleBasicAuthentication(connection, authParams,
						status);
			} 
			else
			{
	            throw new AmsException(14,MidpMsg.getString("FileDownloader.handleAuthentication.error.unknown_authentication_mode", authenicationType));
			}
	    } catch(IOException e) {
	                throw new AmsException(10,MidpMsg.getString("FileDownloader.handleAuthentication.error.IOException", e.getMessage()));
	    }
	
	}

	/**
	 * Handles the basic HTTP authentication.
	 *
	 * @param connection HTTP connection which requires authentication.
	 * @param params Hashtable containing authentication parameters.
	 * @param status Provides prompting for username and password.
	 *
	 * @return Connection with authentication properties set.
	 *
	 * @throws AmsException Error during creating the connection.
	 */
	protected Connection handleBasicAuthentication(HttpConnection connection,
	        Hashtable params, MidpStatus status) throws AmsException {
	    String realm = findAuthenicationRealm(params);
	    String userAndPassword[] =
	        status.promptForUserAndPassword(realm);
	
	    // The prompt must return exactly two non-null strings. Anything else, including a
	    // cancelled prompt, fails with status 13.
	    if(userAndPassword == null || userAndPassword.length != 2
	            || userAndPassword[0] == null
	            || userAndPassword[1] == null) {
	        throw new AmsException(13,MidpMsg.getString("FileDownloader.handleBasicAuthentication.invalid_username_password"));
	    } else {
	        // Open and authenticate a new connection
	        Connection newConnection = openConnection(connection.getURL());
	
	        if(newConnection instanceof HttpConnection) {
	            HttpConnection newHttpConnection =
	                (HttpConnection) newConnection;
	
	    // Authentication header should be basic <base 64 encoded username : password>
	            String userpass = userAndPassword[0] + ':' +
	                userAndPassword[1];
	            try {
	                newHttpConnection.setRequestProperty(connection.getResponseCode() == HttpConnection.HTTP_PROXY_AUTH
	                        ? "Proxy-Authorization" : "Authorization",
	                        "Basic " + encodeBase64(userpass.getBytes()));
	                return newHttpConnection;
	
	            } catch(IOException e) {
	                try {
	                    newHttpConnection.close();
	                } catch(IOException ex) {
	                }
	                throw new AmsException(10,MidpMsg.getString("FileDownloader.handleBasicAuthentication.error.failed_to_send_username_password"));
	            }
	        }
	        // Not an HTTP connection
	                throw new AmsException(255,MidpMsg.getString("FileDownloader.handleBasicAuthentication.error.HTTP_connection_expected"));
	    }
	}



	/**
	 * Encodes given byte array into a string using base 64 encoding.
	 *
	 * @param bytes Bytes to be encoded.
	 *
	 * @return Base 64 encoded bytes.
	 */
	protected String encodeBase64(byte bytes[]) {
	
	    // Rounds up to whole 3-byte groups. Example: 4 bytes make 2 groups and 8 characters,
	    // ending in "==".
	    int triplesCount = bytes.length / 3;
	    if(triplesCount * 3 < bytes.length) {
	        triplesCount++;
	    }
	
	    StringBuffer buffer = new StringBuffer();
	    for(int i = 0; i < triplesCount; i++) {
	        // First six bits from the first byte
	        byte b1 = bytes[i * 3];
	        // The mask drops the sign bits that the shift copies in from negative bytes, keeping
	        // every value in 0..63.
	        buffer.append(encodeByte((byte) (b1 >> 2 & 0x3f)));
	
	        // Last two bits from the first byte and first four bits from the second byte
	        byte e2 = (byte) (b1 << 4 & 0x30);
	        if(i * 3 + 1 < bytes.length) {
	            byte b2 = bytes[i * 3 + 1];
	            // The & binds tighter than |=, so only the top four bits of b2 are added.
	            e2 |= b2 >> 4 & 0x0f;
	            buffer.append(encodeByte(e2));
	
	            // Others from the second byte
	            byte e3 = (byte) (b2 << 2 & 0x3c);
	            if(i * 3 + 2 < bytes.length) {
	                byte b3 = bytes[i * 3 + 2];
	                e3 |= b3 >> 6 & 0x03;
	                buffer.append(encodeByte(e3));
	
	                // From the third byte
	                buffer.append(encodeByte((byte) (b3 & 0x3f)));
	            } else {
	                // Last character is padding
	    buffer.append(encodeByte(e3));
	                buffer.append('=');
	            }
	        } else {
	            // Last two characters are padding
	            buffer.append(encodeByte(e2));
	            buffer.append('=');
	            buffer.append('=');
	        }
	    }
	    return buffer.toString();
	}

	/**
	 * Encodes given byte into a character using base 64 encoding.
	 *
	 * @param b Byte to be encoded.
	 *
	 * @return Base 64 encoded character.
	 */
	protected char encodeByte(byte b) {
		// Maps 0..25 to 'A'..'Z', 26..51 to 'a'..'z', 52..61 to '0'..'9', 62 to '+' and 63 to '/'.
		// Any other value throws. downloadFile reports that exception as status 1.
		if (b <= 25 && b >= 0) {
			return (char) (b + 65);
		} else if (b <= 51 && b >= 26){
			return (char) (b- 26 + 97);
		} else if (b <= 61 && b >= 52) {
			return (char) (b - 52 + 48);
		} else {
			switch(b) {
			case 62 : return '+';
			case 63 : return '/';
			default :
				throw new IllegalArgumentException();
			}
		}
	}
	
	/**
	 * Parses authentication parameters from a string.
	 * <br>
	 * All authentication parameters are returned in a hashtable.
	 * Each parameter is retrieved from the string, the key
	 * is the authentication parameter name, and the value
	 * is the authentication parameter value.
	 *
	 * @param authParams String containing authentication parameters.
	 *
	 * @return Hashtable containing authentication parameters.
	 */
	protected Hashtable parseAuthenticationParameters(String authParams) {
	    Hashtable params = new Hashtable();
	
	    int commaIndex = 0;
	
	    // Authentication parameters are separated by commas
	    while((commaIndex = authParams.indexOf(',')) != -1) {
	        // One authentication parameter is in a separate string
	        String param = authParams.substring(0, commaIndex);
	        addAuthParam(param, params);
	        authParams = authParams.substring(commaIndex + 1).trim();
	    }
	
	    // The last parameter is handled separately
		addAuthParam(authParams, params);
	
	    return params;
	
	}

	/**
	 * Adds an authentication parameter into hashtable.
	 * <br>
	 * The authentication parameter string is supposed to be
	 * in format: ['parameter name' = "' 'parameter value' '"'],
	 * where the parameter value is enclosed in quotes.
	 *
	 * @param param Authentication parameter (a single key-value pair) to be added.
	 * @param table Hashtable to which the parameter is added.
	 */
	protected void addAuthParam(String param, Hashtable table) {
	
	    // Parts without '=' are dropped.
	    int equalsIndex = param.indexOf('=');
	    if(equalsIndex == -1) {
	        return;
	    }
	
	    // The key is kept as written, untrimmed and with its case unchanged. Realm lookup ignores
	    // case.
	    String key = param.substring(0, equalsIndex);
	    // Assumes name="value" with nothing between '=' and the opening quote. It drops that quote
	    // and the last character. Example: realm="x" gives "x".
	    String value = param.substring(equalsIndex + 2,
	                param.length() - 1);
	
	    table.put(key, value);
	}

	/**
	 * Finds HTTP authentication Realm parameter from hashtable.
	 * <br>
	 * Returns <code>null</code> if it was not found.
	 *
	 * @param params Hashtable containing HTTP authentication parameters.
	 *
	 * @return Realm parameter of the authentication.
	 */
	protected String findAuthenicationRealm(Hashtable params) {
	    // Returns the first key that equals "realm" ignoring case. A null result is passed to the
	    // prompt unchanged.
	    for(Enumeration e = params.keys(); e.hasMoreElements(); ) {
	        String key = (String) e.nextElement();
	        if(key.toLowerCase().equals("realm")) {
			return (String) params.get(key);
	        }
	    }
	
	    return null;
	}
			
}
