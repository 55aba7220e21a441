/*
 * Decodes a chunked response body, with bytesLeft counting what remains of the current chunk. At
 * each chunk boundary, getChunkSize reads the next hexadecimal size line. The zero-size chunk is
 * followed by trailer headers, which are stored on the request before the connection goes back to
 * the pool.
 */
package com.qihoo.appstore.utils.traffic.socket;

import com.qihoo.appstore.utils.traffic.HttpInputStream;
import com.qihoo.appstore.utils.traffic.ResponseHeaders;

import java.io.IOException;

/**
 * A filter for unchunking chunked input streams.
 */
class UnchunkingInputStream extends HttpInputStream {

    HttpRequest target;

    int bytesLeft;

    boolean eof;

    public UnchunkingInputStream(HttpRequest target) {
        // Here target.in is still the stream over the raw socket, because parseResponse replaces
        // it only after this constructor runs.
        super(target.in);
        this.target = target;
    }

    @Override
    public int read() throws IOException {
        // At a chunk boundary the next size is read. After the zero chunk this returns -1.
        if (bytesLeft <= 0 && !getChunkSize()) {
            return -1;
        }
        int b = in.read();
        if (b < 0) {
            throw new IOException("premature end of chunk");
        }
        bytesLeft--;
        return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        int sum = 0;
        // Keeps reading across chunk boundaries until len is filled or nothing more can be read
        // without blocking. Returns -1 only when no byte was read; a stream that ends inside a
        // chunk throws.
        while (bytesLeft > 0 || getChunkSize()) {
            // Example: with bytesLeft 5 and len 100, at most 5 bytes come from this chunk. The
            // loop then reads the next size only if more input is already buffered.
            int n = super.read(buf, off, Math.min(bytesLeft, len));
            if (n < 0) {
                throw new IOException("premature end of chunk");
            }
            sum += n;
            off += n;
            bytesLeft -= n;
            len -= n;
            // Stopping when nothing is available avoids blocking for the next chunk while bytes
            // are already in hand.
            if (len <= 0 || available() == 0) {
                break;
            }
        }
        return sum == 0 ? -1 : sum;
    }

    private boolean getChunkSize() throws IOException {
        // After the zero chunk the socket may belong to another request, so it is not read again.
        if (eof) return false;
        String line;
        // Blank lines are skipped, because the CRLF after each chunk's data reads as an empty
        // line. If readLine returns null, line is null and the parse below fails as a malformed
        // chunk.
        while ((line = ((HttpInputStream) in).readLine(HttpRequest.LINE_LIMIT)) != null) {
            if (line.length() != 0) {
                break;
            }
        }
        try {
            bytesLeft = Integer.parseInt(line.trim(), 16);
        }
        catch (Exception e) {
            throw new IOException("malformed chunk");
        }
        // Setting target.eof before closeSocket(true) returns the socket to the pool without a
        // background drain.
        if (bytesLeft == 0) {
            eof = true;
            target.responseTrailers = new ResponseHeaders((HttpInputStream) in);
            target.eof = true;
            target.closeSocket(true);
            return false;
        }
        return true;
    }
}
