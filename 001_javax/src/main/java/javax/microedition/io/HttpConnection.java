/*
 * Declares what an HTTP connection exposes: method names, numeric status codes, and accessors for
 * setting up the request and reading the response line and headers. The interface holds no state
 * of its own; each implementation decides how the exchange is carried out.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * An HTTP request and its response. The request is sent, and the response read, when the first
 * part of the response is asked for.
 */
public interface HttpConnection extends ContentConnection {
	/**
	 * Method names to pass to setRequestMethod and to compare with what getRequestMethod returns.
	 */
	public static final String GET = "GET";
	public static final String HEAD = "HEAD";
	public static final String POST = "POST";

	/**
	 * Status codes of the HTTP standard, to compare with what getResponseCode returns: 2xx
	 * success, 3xx redirection, 4xx client error, 5xx server error.
	 */
	public static final int HTTP_OK = 200;
	public static final int HTTP_CREATED = 201;
	public static final int HTTP_ACCEPTED = 202;
	public static final int HTTP_NOT_AUTHORITATIVE = 203;
	/** The same status, under the name the application manager uses. */
	public static final int HTTP_NON_AUTHORITATIVE = 203;
	public static final int HTTP_NO_CONTENT = 204;
	public static final int HTTP_RESET = 205;
	public static final int HTTP_PARTIAL = 206;
	public static final int HTTP_MULT_CHOICE = 300;
	public static final int HTTP_MOVED_PERM = 301;
	public static final int HTTP_MOVED_TEMP = 302;
	public static final int HTTP_SEE_OTHER = 303;
	public static final int HTTP_NOT_MODIFIED = 304;
	public static final int HTTP_USE_PROXY = 305;
	/**
	 * The standard leaves 306 unused, so the 3xx constants skip from 305 to 307.
	 */
	public static final int HTTP_TEMP_REDIRECT = 307;
	public static final int HTTP_BAD_REQUEST = 400;
	public static final int HTTP_UNAUTHORIZED = 401;
	public static final int HTTP_PAYMENT_REQUIRED = 402;
	public static final int HTTP_FORBIDDEN = 403;
	public static final int HTTP_NOT_FOUND = 404;
	public static final int HTTP_BAD_METHOD = 405;
	public static final int HTTP_NOT_ACCEPTABLE = 406;
	public static final int HTTP_PROXY_AUTH = 407;
	public static final int HTTP_CLIENT_TIMEOUT = 408;
	public static final int HTTP_CONFLICT = 409;
	public static final int HTTP_GONE = 410;
	public static final int HTTP_LENGTH_REQUIRED = 411;
	public static final int HTTP_PRECON_FAILED = 412;
	public static final int HTTP_ENTITY_TOO_LARGE = 413;
	public static final int HTTP_REQ_TOO_LONG = 414;
	public static final int HTTP_UNSUPPORTED_TYPE = 415;
	public static final int HTTP_REQ_RANGE_NOT_SATISFIABLE = 416;
	public static final int HTTP_EXPECT_FAILED = 417;
	public static final int HTTP_INTERNAL_ERROR = 500;
	public static final int HTTP_NOT_IMPLEMENTED = 501;
	public static final int HTTP_BAD_GATEWAY = 502;
	public static final int HTTP_UNAVAILABLE = 503;
	public static final int HTTP_GATEWAY_TIMEOUT = 504;
	public static final int HTTP_VERSION = 505;

	/**
	 * These four accessors describe the target of the connection, not anything read from the
	 * response.
	 */
	public String getURL();

	public String getProtocol();

	public String getHost();

	public int getPort();

	public String getRequestMethod();

	/**
	 * Both setters may throw IOException, which lets an implementation refuse changes after the
	 * request has gone out.
	 */
	public void setRequestMethod(String method) throws IOException;

	public String getRequestProperty(String key);

	public void setRequestProperty(String key, String value) throws IOException;

	/**
	 * Reading the status may trigger the exchange over the network, which is why it can throw
	 * IOException.
	 */
	public int getResponseCode() throws IOException;

	public String getResponseMessage() throws IOException;

	/**
	 * Headers can be looked up by name, or walked by index with getHeaderFieldKey and
	 * getHeaderField(int) to visit each one in order.
	 */
	public String getHeaderField(String name) throws IOException;

	public String getHeaderField(int index) throws IOException;

	public String getHeaderFieldKey(int index) throws IOException;
}
