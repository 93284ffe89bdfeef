/*
 * Provides a client connection secured by a native SSL layer, built on the plain socket connection
 * it extends. setParameters first sets up the socket through the superclass, then runs the native
 * handshake, which yields a context handle that every later native call takes. It then parses the
 * server certificate and records the cipher suite for getSecurityInfo. At most one input and one
 * output stream can be opened, each passing data straight through native calls. Closing is shared
 * between close() and the two streams: the socket and native context are released only once the
 * connection is closed and neither stream is still open.
 */
package com.ibm.oti.connection.ssl;

import com.ibm.oti.security.provider.CertificateVerifier;
import com.ibm.oti.security.provider.X509Certificate;
import com.ibm.oti.vm.VM;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.SecureConnection;
import javax.microedition.io.SecurityInfo;
import javax.microedition.pki.Certificate;
import javax.microedition.pki.CertificateException;

/**
 * Implements the functionality of the connection made with the 
 * SSL scheme.
 */
public class Connection extends com.ibm.oti.connection.socket.Connection implements SecureConnection { 
    
    /**
     * Holds the cipher suite and server certificate captured when getSecurityInfo is called; the
     * protocol name and version are fixed strings, not read from the native session.
     */
    class PalmSSLSecurityInfo implements SecurityInfo {

        private String cipherSuite;
        private Certificate serverCert;

        public PalmSSLSecurityInfo(String ciphSuite, Certificate servCert) {
            this.cipherSuite = ciphSuite;
            this.serverCert  = servCert;
        }

        public String getCipherSuite() {
            return cipherSuite;
        }

        public String getProtocolName() {
            return "SSL";
        }

        public String getProtocolVersion() {
            return "3.0";
        }

        public Certificate getServerCertificate() {
            return serverCert;
        }
    }

    class PalmSSLInputStream extends InputStream {

        private boolean streamIsOpen = true;

        /**
         * The mask keeps -1 free to mean end of stream: a byte of 0xFF is returned as 255, not -1.
         */
        public int read() throws IOException {
            byte[] data = new byte[1];
            int result = read(data, 0, 1);
            if (result == -1) {
                return -1;
            } else {
                return data[0] & 0xFF;
            }
        }

        public int available() throws IOException {
            return availableStreamImpl(palmSSLContext);
        }

        /**
         * An output stream that is unopened or already closed counts as not open, so this close
         * can finish the teardown.
         */
        public void close() throws IOException {
            streamIsOpen = false;
            inputStreamState = CLOSED_STATE;
            // the last stream to close a closed connection tears it down
            if (!connectionOpen && outputStreamState != OPEN_STATE) {
                closeConnection();
            }
        }

        public int read(byte[] buffer, int offset, int length)
                throws IOException {
            if (streamIsOpen == false) {
                throw new IOException("Stream has been closed");
            }
            if (buffer == null) {
                throw new NullPointerException("Buffer is NULL");
            }
            // Example: offset 2 and length 5 on a 6-byte buffer gives 7 > 6, so the read is
            // rejected before any native call.
            if (offset < 0 || (offset + length) > buffer.length) {
                throw new ArrayIndexOutOfBoundsException();
            }

            return receiveStreamImpl(palmSSLContext, buffer, offset, length);
        }

        public int read(byte[] buffer) throws IOException {
            return read(buffer, 0, buffer.length);
        }
    }

    class PalmSSLOutputStream extends OutputStream {

        private boolean streamIsOpen = true;

        /**
         * Mirrors the input stream's close, so whichever stream closes last after the connection
         * does the teardown.
         */
        public void close() throws IOException {
            streamIsOpen = false;
            outputStreamState = CLOSED_STATE;
            if (!connectionOpen && inputStreamState != OPEN_STATE) {
                closeConnection();
            }
        }

        public void write(byte[] buffer, int offset, int count)
                throws IOException {
            if (streamIsOpen == false) {
                throw new IOException("Stream has been closed");
            }
            if (buffer == null) {
                throw new NullPointerException("Buffer is NULL");
            }
            // Rejects any range running past the end of the buffer before the native send runs.
            if (offset < 0 || (offset + count) > buffer.length) {
                throw new ArrayIndexOutOfBoundsException();
            }

            sendStreamImpl(palmSSLContext, buffer, offset, count);
        }

        public void write(byte[] buffer) throws IOException {
            write(buffer, 0, buffer.length);
        }

        public void write(int oneByte) throws IOException {
            byte[] buffer = new byte[1];
            // Only the low 8 bits are written, so 0x1FF sends the byte 0xFF.
            buffer[0] = (byte) (oneByte & 0xFF);
            write(buffer, 0, 1);
        }
    }

    private static native void initImpl();

    private static native void closeImpl();

    /**
     * Returns two ints, read by setParameters as the context handle at index 0 and the handshake
     * error code at index 1.
     */
    private native int[] connectStreamImpl();

    private native void disconnectStreamImpl(int palmSSLContext);

    private native String getCipherSuiteImpl(int palmSSLContext);

    private native int receiveStreamImpl(int palmSSLContext, byte[] buffer,
            int offset, int length);
    
    private native int availableStreamImpl(int palmSSLContext);

    private native int sendStreamImpl(int palmSSLContext, byte[] buffer,
            int offset, int count);
    
    private native byte[] getServerCertBytes(int palmSSLContext);

    /**
     * Static, so initImpl runs for the first instance only; closeImpl is registered in the static
     * block to run at VM shutdown.
     */
    private static boolean templateInitialised = false;

    /**
     * Stored by setParameters; the open-stream methods check it against the Connector read and
     * write modes.
     */
    private int access;

    private boolean connectionOpen = false;

    /**
     * Each stream moves from unopened to open to closed; it can be opened only while unopened, so
     * each stream is handed out at most once.
     */
    private final int UNOPENED_STATE = 1;

    private final int OPEN_STATE     = 2;

    private final int CLOSED_STATE   = 3;

    private int inputStreamState  = UNOPENED_STATE;

    private int outputStreamState = UNOPENED_STATE;

    /**
     * Zero means no native context is held; closeConnection resets it to zero after disconnecting.
     */
    private int palmSSLContext;

    private Certificate serverCert = null;

    private String cipherSuite = null;

    static {
        VM.addShutdownClass(new Runnable() {
            public void run() {
                closeImpl();
            }
        });
    }

    public Connection() {
        super();
        if (!templateInitialised) {
            initImpl();
            templateInitialised = true;
        }
    }

    /**
     * With a stream still open, only the flag is cleared here, and that stream's close later
     * releases the socket.
     */
    public void close() throws IOException {    
        if (!connectionOpen) {
            return;
        }

        /* Disconnect only when no stream is still open; otherwise the
         * last stream to close does it.
         */
        if ((inputStreamState != OPEN_STATE)
                && (outputStreamState != OPEN_STATE)) {
            closeConnection();
        }

        connectionOpen = false;
    }

    /**
     * The native context is released before the socket it runs over is closed.
     */
    private void closeConnection() throws IOException {
        if (palmSSLContext != 0) {
            disconnectStreamImpl(palmSSLContext);
            palmSSLContext = 0;
        }
        super.socketClose();
        super.close();
    }

    public SecurityInfo getSecurityInfo() throws IOException {    
        // Information exists only after setParameters has succeeded and before close() clears
        // connectionOpen.
        if (!connectionOpen || serverCert == null || cipherSuite == null) {
            throw new IOException("Security information not available");
        }

        return new PalmSSLSecurityInfo(cipherSuite, serverCert);
    }

    public DataInputStream openDataInputStream() throws IOException {    
        return new DataInputStream(openInputStream());
    }

    public DataOutputStream openDataOutputStream() throws IOException {    
        return new DataOutputStream(openOutputStream());
    }

    public InputStream openInputStream() throws IOException {    
        if (access != Connector.READ && access != Connector.READ_WRITE) {
            throw new IOException("Connection not created with read access");
        }

        // A second request, or a request after the stream was closed, fails because the state is
        // no longer unopened.
        if (inputStreamState != UNOPENED_STATE) {
            throw new IOException("InputStream already opened");
        }

        if (!connectionOpen) {
            throw new IOException("Connection has been closed");
        }

        inputStreamState = OPEN_STATE;
        return new PalmSSLInputStream();
    }

    public OutputStream openOutputStream() throws IOException {    
        if (access != Connector.WRITE && access != Connector.READ_WRITE) {
            throw new IOException("Connection not created with write access");
        }

        if (outputStreamState != UNOPENED_STATE) {
            throw new IOException("OutputStream already opened");
        }

        if (!connectionOpen) {
            throw new IOException("Connection has been closed");
        }

        outputStreamState = OPEN_STATE;
        return new PalmSSLOutputStream();
    }

    public void setParameters(String spec, int access, boolean timeout)
            throws IOException {
        this.access = access;
        /* Must do super first, to get socket set up. */
        super.setParameters(spec, access, timeout);
        int[] openResult = connectStreamImpl();
        palmSSLContext = openResult[0];
        int error = openResult[1];
        // The certificate is parsed whatever the error code, so it is always available for
        // getSecurityInfo.
        byte[] serverCertBytes = getServerCertBytes(palmSSLContext);
        X509Certificate cert = X509Certificate
                .certificateFromASN1Object(serverCertBytes);
        /* Only verify the certificate chain when the native handshake
         * reported an error.
         */
        if (error != 0) {
            try {
                X509Certificate[] certChain = new X509Certificate[1];
                certChain[0] = cert;
                // A one-element chain holding only the server certificate is checked against the
                // current date.
                CertificateVerifier.verifyCertificateChain(certChain, new Date(),
                        2);
            } catch (CertificateException ce) {
                /* Release the SSL context and close the socket on
                 * verification failure.
                 */
                closeConnection();
                throw ce;
            }
        }
        // Reached only when the error code was zero or the chain verified.
        connectionOpen = true;
        serverCert = (Certificate) cert;
        cipherSuite = getCipherSuiteImpl(palmSSLContext);
    }
    
    /**
     * Runs the same setup as setParameters and returns this connection, so a caller can open and
     * get it in one call.
     */
    public javax.microedition.io.Connection setParameters2(String spec, int access, boolean timeout)
    	throws IOException {
	    setParameters(spec, access, timeout);
	    return this;	
    }
}
