package com.apptimize;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link Base64OutputStream} wraps another <tt>OutputStream</tt>, given in
 * the constructor, and encodes to or decodes from Base64 notation on the fly
 * while data is written to it.
 * <p>
 * Note: {@link #flushBuffer()} is called as a result of close() to write any
 * buffered data to the underlying OutputStream before actually closing the stream.
 */
public class Base64OutputStream extends FilterOutputStream {

    private boolean encodeMode;
    private int bufferPosition;
    private int bufferSize;
    private boolean breakLines;
    private byte[] buffer;
    private byte[] outputBuffer;
    private int lineLength;
    private boolean suspended;
    private int options;
    private byte[] alphabetTable;
    private static final String[] errorMessages = { decode(""), decode("") };


    /**
     * Constructs a {@link  Base64OutputStream}.
     *
     * @param out the <tt>OutputStream</tt> to which data will be written.
     * @param options specified options; bit 1 selects encoding, bit 8 breaks lines
     */
    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        this.breakLines = (options & 8) != 0;
        this.encodeMode = (options & 1) != 0;
        this.bufferSize = encodeMode ? 3 : 4;
        this.buffer = new byte[bufferSize];
        this.bufferPosition = 0;
        this.lineLength = 0;
        this.suspended = false;
        this.outputBuffer = new byte[4];
        this.options = options;
        this.alphabetTable = Base64Codec.getDecodabet(options);
    }

    // Decodes an XOR-obfuscated string literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    @Override
    public void write(int theByte) throws IOException {
        boolean active = BuildFlags.active;
        if (suspended)
        {
            out.write(theByte);
            return;
        }

        if (encodeMode) {
            buffer[bufferPosition++] = (byte) (theByte);
            if (bufferPosition < bufferSize) {
                return;
            }  // Not enough data to encode.

            out.write(Base64Codec.encode3to4(outputBuffer, buffer, bufferSize, options));

            lineLength += 4;
            if (breakLines && lineLength >= 76) {
                out.write('\n');
                lineLength = 0;
            }   // end if: end of line

            bufferPosition = 0;
            if (!active) {
                return;
            }
        }

        if (alphabetTable[theByte & 0x7f] > Base64Codec.WHITE_SPACE) {
            buffer[bufferPosition++] = (byte) theByte;
            if (bufferPosition < bufferSize) {
                return;
            }  // Not enough data to decode.

            int len = Base64Codec.decode4to3(buffer, 0, outputBuffer, 0, options);
            out.write(outputBuffer, 0, len);
            bufferPosition = 0;
            if (!active) {
                return;
            }
        }

        // Anything other than whitespace is invalid here.
        if (alphabetTable[theByte & 0x7f] != Base64Codec.WHITE_SPACE) {
            throw new IOException(errorMessages[0]);
        }
    }


    @Override
    public void write(byte[] theBytes, int off, int len) throws IOException {

        boolean active = BuildFlags.active;
        if (suspended) {
            out.write(theBytes, off, len);
            return;
        }

        int i = 0;
        while (i < len) {
            write(theBytes[off + i]);
            i++;
            if (active) break;
        }// end for: each byte written
    }


    public void flushBuffer() throws java.io.IOException {
        if (bufferPosition > 0) {
            if (encodeMode)
            {
                out.write(Base64Codec.encode3to4(outputBuffer, buffer, bufferPosition, options));
                bufferPosition = 0;
                if (!BuildFlags.active) return;
            }   // end if: encoding

            // Leftover bytes that can't be decoded.
            throw new IOException(errorMessages[1]);
        }   // end if: buffer partially full

    }


    /**
     * Writes any buffered data, then closes the underlying stream
     * and releases the buffer.
     *
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        try {
            flushBuffer();
        } finally {
            super.close();
        }
        buffer = null;
        out = null;
    }
}
