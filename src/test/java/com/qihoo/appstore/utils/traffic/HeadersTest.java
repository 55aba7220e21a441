/*
 * Checks header parsing in isolation: StringMap's case-insensitive, repeatable names, and how
 * RequestHeaders and ResponseHeaders read a header block, rewrite or drop headers, and derive
 * host, port, length type and the SL-* values.
 */
package com.qihoo.appstore.utils.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HeadersTest {
    static HttpInputStream stream(String text) {
        // ISO-8859-1 maps each character to one byte, so the stream's bytes match the test text
        // exactly.
        return new HttpInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void namesIgnoreCaseAndMayRepeat() {
        StringMap map = new StringMap();
        // Two entries named with different case are kept as separate entries at indexes 0 and 2.
        map.add("Set-Cookie", "a=1");
        map.add("Host", "h");
        map.add("set-cookie", "b=2");
        assertEquals("a=1", map.get("SET-COOKIE"));
        assertEquals("h", map.get("host"));
        assertEquals("none", map.get("Accept", "none"));
        // Only the first match, at index 0, is replaced; b=2 at index 2 is kept.
        map.put("SET-cookie", "c=3");
        assertEquals("c=3", map.get(0));
        assertEquals("b=2", map.get(2));
        // Both cookie entries go, leaving only Host, which string() writes as "Host: h\r\n".
        map.remove("set-cookie");
        assertEquals(1, map.size());
        assertEquals("Host: h\r\n", map.string());
    }

    @Test
    public void requestHeaders() throws Exception {
        RequestHeaders headers = new RequestHeaders();
        // Reading stops at the blank line, so "body" is left in the stream. The port comes from
        // the Host value after the colon, 8080, and "gzip, chunked" counts as chunked.
        headers.read(stream("Host: example.test:8080\r\nProxy-Connection: close\r\nProxy-Authorization: x\r\n"
                + "Keep-Alive: 5\r\nContent-Length: 12\r\nTransfer-Encoding: gzip, chunked\r\n"
                + "Content-Type: multipart/form-data; boundary=zz\r\nEmpty:\r\n\r\nbody"));
        assertEquals("example.test", headers.host);
        assertEquals(8080, headers.port);
        assertTrue(headers.closeConnection);
        assertEquals(12, headers.contentLength);
        assertTrue(headers.chunked);
        assertTrue(headers.isUpload);
        // Proxy-Connection: close turns into Connection: close and sets closeConnection.
        // Proxy-Authorization, Keep-Alive and a header with an empty value are dropped.
        assertEquals("close", headers.get("Connection"));
        assertNull(headers.get("Proxy-Connection"));
        assertNull(headers.get("Proxy-Authorization"));
        assertNull(headers.get("Keep-Alive"));
        assertNull(headers.get("Empty"));

        RequestHeaders noPort = new RequestHeaders();
        noPort.read(stream("host: example.test\r\nContent-Type: text/plain\r\n\r\n"));
        assertEquals("example.test", noPort.host);
        // A Host without a port gives -1, and a text/plain body is not an upload.
        assertEquals(-1, noPort.port);
        assertFalse(noPort.isUpload);
    }

    @Test
    public void responseHeaders() throws Exception {
        // Transfer-Encoding: chunked wins over Content-Length. Connection, Transfer-Encoding and
        // the SL-* headers are removed after their values are read into expire (30) and
        // saveByteLength (2048), and Proxy-Connection: close is added.
        ResponseHeaders chunkedLast = new ResponseHeaders(stream(
                "Content-Length: 10\r\nTransfer-Encoding: chunked\r\nConnection: keep-alive\r\n"
                        + "SL-Expires: 30\r\nSL-Length: 2048\r\nX-Kept: yes\r\n\r\n"));
        assertEquals(ResponseHeaders.LENGTH_TYPE_CHUNK, chunkedLast.getLengthType());
        assertTrue(chunkedLast.isKeepAlive());
        assertEquals(30, chunkedLast.expire);
        assertEquals(2048, chunkedLast.saveByteLength);
        for (String gone : new String[]{"Transfer-Encoding", "Connection", "SL-Expires", "SL-Length"}) {
            assertNull(gone, chunkedLast.get(gone));
        }
        assertEquals("close", chunkedLast.get("Proxy-Connection"));
        assertEquals("yes", chunkedLast.get("x-kept"));

        // The same result holds when chunked comes first, and Connection: close is seen here.
        ResponseHeaders chunkedFirst = new ResponseHeaders(stream(
                "Transfer-Encoding: chunked\r\nContent-Length: 10\r\nConnection: close\r\n\r\n"));
        assertEquals(ResponseHeaders.LENGTH_TYPE_CHUNK, chunkedFirst.getLengthType());
        assertTrue(chunkedFirst.isCloseConnection());

        ResponseHeaders length = new ResponseHeaders(stream("Content-Length: 10\r\n\r\n"));
        assertEquals(ResponseHeaders.LENGTH_TYPE_CONTENT_LENGTH, length.getLengthType());
        assertEquals(10, length.getContentLength());
        // With neither length header, the body must be read until the connection closes.
        assertEquals(ResponseHeaders.LENGTH_TYPE_CONNECTION_CLOSE,
                new ResponseHeaders(stream("Server: x\r\n\r\n")).getLengthType());

        // Entries added by hand, even with a lowercase name, take effect only when parse() is
        // called.
        ResponseHeaders parsed = new ResponseHeaders();
        parsed.add("transfer-encoding", "chunked");
        parsed.add("SL-Expires", "60");
        parsed.parse();
        assertEquals(ResponseHeaders.LENGTH_TYPE_CHUNK, parsed.getLengthType());
        assertEquals(60, parsed.expire);
    }
}
