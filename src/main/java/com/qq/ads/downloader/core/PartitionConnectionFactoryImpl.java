/*
 * Produces ChunkReader objects that fetch a byte range of a URL over HTTP or HTTPS. create only
 * records the url, offset and length. open connects with a Range header, accepts a 200 or 206
 * reply and keeps the response stream; read pulls bytes from that stream, and close disconnects
 * and releases it. The opened flag makes open and close each act once per cycle, and open must
 * come first for read, size or isOpen to give real answers. Failures surface as
 * PartitionHttpConnectException, with code 11 for a missing or malformed url and 7 for every
 * connection or response problem.
 */
package com.qq.ads.downloader.core;

import com.qq.e.downloader.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

class PartitionConnectionFactoryImpl implements ChunkReaderFactory {

    @Override
    public ChunkReader create(String url, long offset, long size) {
        return new HttpPartitionConnection(url, offset, size);
    }

    private static final class HttpPartitionConnection implements ChunkReader {

        private static final Pattern CONTENT_RANGE_PATTERN =
                Pattern.compile("bytes\\W+(\\d+)-(\\d+)/(\\d+)");

        private final String url;
        private final long offset;
        private final long length;
        private HttpURLConnection connection;
        /**
         * Set by open and cleared by close through compareAndSet, so repeated open calls connect
         * only once and repeated close calls release only once; after close the reader can be
         * opened again with a new connection.
         */
        private AtomicBoolean opened = new AtomicBoolean(false);
        private InputStream inputStream;

        public HttpPartitionConnection(String url, long offset, long length) {
            this.url = url;
            this.offset = offset;
            this.length = length;
        }

        @Override
        public void close() {
            // Disconnects first and closes the stream afterwards, each in its own try so that a
            // failure in one still lets the other run. Both fields are nulled, so later read calls
            // throw IOException.
            if (opened.compareAndSet(true, false)) {
                try {
                    if (connection != null) {
                        connection.disconnect();
                        Logger.debug("Close conn: %s", connection);
                        connection = null;
                    }
                } catch (Throwable t) {
                    Logger.logThrowable(t);
                }

                try {
                    if (inputStream != null) {
                        Logger.debug("Close input stream: %s", inputStream);
                        inputStream.close();
                        inputStream = null;
                    }
                } catch (Throwable t) {
                    Logger.logThrowable(t);
                }
            }
        }

        @Override
        public int read(byte[] data, int offs, int size) throws IOException {
            // read needs a successful open and a stream. It returns what InputStream.read returns,
            // including -1 at the end of the stream, and wraps any failure in an IOException.
            if (connection == null) {
                throw new IOException("No connect for " + url);
            }

            if (inputStream == null) {
                throw new IOException("No input stream for " + url);
            }

            try {
                return inputStream.read(data, offs, size);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        @Override
        public void open() throws PartitionHttpConnectException {
            // The connection is made and its response code checked by connect; failing to obtain
            // its stream is reported as code 7.
            if (opened.compareAndSet(false, true)) {
                connection = connect();
                try {
                    inputStream = connection.getInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new PartitionHttpConnectException(7, "Get input stream failed!");
                }
            }
        }

        // Whether the server answered with a valid Content-Range, i.e. supports partial downloads.
        @Override
        public boolean isOpen() {
            if (connection == null) {
                Logger.info("Call support partition with no conn");
                return false;
            } else {
                String contentRange = connection.getHeaderField("Content-Range");
                if (contentRange == null) {
                    Logger.info("No content range");
                    return false;
                } else {
                    // matches requires the whole header to fit the pattern; a reply without
                    // Content-Range, as a plain 200 reply typically is, yields false.
                    boolean isMulti = CONTENT_RANGE_PATTERN.matcher(contentRange).matches();
                    Logger.info("Support partition: " + isMulti);
                    return isMulti;
                }
            }
        }

        @Override
        public long size() {
            // For a ranged request this is the length of the range, not of the file. It is -1 when
            // unknown and 0 before open(). The header is read as a long, since getContentLength()
            // gives -1 for a length past 2 GiB.
            if (connection == null) {
                return 0;
            }
            try {
                // A missing header gives a null string, which parseLong rejects with
                // NumberFormatException, so that case also returns -1.
                return Long.parseLong(connection.getHeaderField("Content-Length"));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        private HttpURLConnection connect() throws PartitionHttpConnectException {
            HttpURLConnection conn;
            if (url == null || url.isEmpty()) {
                throw new PartitionHttpConnectException(11, "Empty url");
            }
            URL urlC;
            try {
                urlC = new URL(url);
            } catch (MalformedURLException e) {
                Logger.logThrowable(e);
                throw new PartitionHttpConnectException(11, "Invalid url");
            }
            // Only the scheme "https" takes the HttpsURLConnection branch; URL stores the scheme
            // in lower case. A scheme without HTTP support fails the cast below and is reported as
            // code 7.
            boolean useHttps = "https".equals(urlC.getProtocol());
            if (useHttps) {
                Logger.debug("create https conn");
                try {
                    // platform default certificate and hostname verification
                    HttpsURLConnection connHttps = (HttpsURLConnection) urlC.openConnection();
                    conn = connHttps;
                } catch (Exception e) {
                    Logger.logThrowable(e);
                    throw new PartitionHttpConnectException(7, "Init https connection failed");
                }
            } else {
                Logger.debug("create http conn");
                try {
                    conn = (HttpURLConnection) urlC.openConnection();
                } catch (Exception e) {
                    Logger.logThrowable(e);
                    throw new PartitionHttpConnectException(7, "Init http connection failed");
                }
            }
            try {
                // Both connecting and reading time out after 30 seconds, and caches are off, so
                // each request goes to the server.
                conn.setReadTimeout(30 * 1000);
                conn.setConnectTimeout(30 * 1000);
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(false);
                long length = this.length;
                long offset = this.offset;
                String rangeProperty = null;
                // A range is inclusive at both ends, so offset 100 with length 50 asks for
                // "bytes=100-149". A length of zero or less asks for everything from the offset,
                // "bytes=100-". A negative offset leaves the value null.
                if (offset >= 0) {
                    if (length > 0L) {
                        rangeProperty = "bytes=" + offset + '-' + (offset + length - 1);
                    } else {
                        rangeProperty = "bytes=" + offset + '-';
                    }
                }
                conn.setRequestProperty("Range", rangeProperty);
            } catch (ProtocolException e) {
                Logger.logThrowable(e);
                throw new PartitionHttpConnectException(7, "Init http connection failed");
            }

            int code;
            try {
                // getResponseCode sends the request; if it throws, the connection is released
                // before the exception is raised.
                code = conn.getResponseCode();
            } catch (Exception e) {
                Logger.logThrowable(e);
                conn.disconnect();
                throw new PartitionHttpConnectException(7, "Connect http connection failed");
            }
            // 200 is accepted as well as 206, so a server that ignores Range is not treated as an
            // error here; isOpen is what tells the two apart.
            if (code != 200 && code != 206) {
                Logger.error("Invalid http response code: " + code);
                conn.disconnect();
                throw new PartitionHttpConnectException(7,
                        "Http connection failed with code: " + code);
            } else {
                return conn;
            }
        }
    }
}
