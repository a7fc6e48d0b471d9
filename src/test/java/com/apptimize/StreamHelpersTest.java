/*
 * Runs bytes through Base64OutputStream, where option 1 encodes and option 0 decodes, and checks
 * that malformed input raises IOException. It also checks that BitmapDiffer reports the changed
 * region between successive frames.
 */
package com.apptimize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Stream helpers.
@RunWith(RobolectricTestRunner.class)
public class StreamHelpersTest {

    /**
     * Writes all the input in one call, then closes the stream before reading the sink, because
     * the leftover check runs at close (see the second case of base64StreamRejectsBadInput).
     */
    private static byte[] through(byte[] input, int options) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64OutputStream stream = new Base64OutputStream(out, options);
        stream.write(input, 0, input.length);
        stream.close();
        return out.toByteArray();
    }

    @Test
    public void base64StreamEncodesAndDecodes() throws IOException {
        byte[] text = "stream helpers!".getBytes(StandardCharsets.US_ASCII);
        byte[] encoded = through(text, 1);
        assertEquals("c3RyZWFtIGhlbHBlcnMh", new String(encoded, StandardCharsets.US_ASCII));
        // Decoding the encoded text with option 0 must give back the original bytes exactly.
        assertArrayEquals(text, through(encoded, 0));
        // The static decoder passes over the line break inside its input.
        assertArrayEquals("ab".getBytes(StandardCharsets.US_ASCII), Base64Codec.decode("YW\nI="));
    }

    @Test
    public void base64StreamRejectsBadInput() throws IOException {
        try {
            // fail is reached only if neither the write nor the close throws.
            through("YW*I".getBytes(StandardCharsets.US_ASCII), 0);
            fail("a character outside the alphabet is refused");
        } catch (IOException expected) {
        }
        try {
            // Three characters do not fill a four-character group, so one group is unfinished when
            // the stream closes.
            through("YWJ".getBytes(StandardCharsets.US_ASCII), 0);
            fail("leftover characters are refused at close");
        } catch (IOException expected) {
        }
    }

    @Test
    public void longEncodingBreaksLines() throws IOException {
        // 60 zero bytes encode to 80 characters (60 / 3 * 4), more than one line holds, so with 8
        // added to the encode option the first break comes at index 76.
        String encoded = new String(through(new byte[60], 1 | 8), StandardCharsets.US_ASCII);
        assertEquals(76, encoded.indexOf('\n'));
    }

    @Test
    public void diffFrameReturnsChangedRectangle() {
        BitmapDiffer differ = new BitmapDiffer();
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The first frame has nothing to compare with, so the whole 8x6 bitmap is reported.
        assertEquals(new Rect(0, 0, 8, 6), differ.diffFrame(frame));
        // The same unchanged frame gives null.
        assertNull(differ.diffFrame(frame));
        frame.setPixel(3, 2, Color.RED);
        frame.setPixel(5, 4, Color.BLUE);
        // The changed pixels at (3,2) and (5,4) give their bounding box with right and bottom
        // exclusive: 5+1=6 and 4+1=5.
        assertEquals(new Rect(3, 2, 6, 5), differ.diffFrame(frame));
        // A frame of another size is reported whole, as the first frame was.
        assertEquals(new Rect(0, 0, 4, 4), differ.diffFrame(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }
}
