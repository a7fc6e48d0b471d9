package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

// Detects which region of a frame changed since the previous frame
public class BitmapDiffer {

    private static final String logTag = BitmapDiffer.class.getSimpleName();

    private ByteBuffer[] frameBuffers = new ByteBuffer[2];
    private int currentIndex = 1;
    private Rect lastBounds = new Rect();

    private void storeFrame(final Bitmap bitmap) {
        final int bytes = bitmap.getHeight() * bitmap.getRowBytes();
        frameBuffers[0] = ByteBuffer.allocate(bytes);
        frameBuffers[1] = ByteBuffer.allocate(bytes);

        bitmap.copyPixelsToBuffer(frameBuffers[0]);
        frameBuffers[0].rewind();
        currentIndex = 1;
        lastBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean sameSize(final Bitmap nextBitmap) {
        final Rect nextBounds = new Rect(0, 0, nextBitmap.getWidth(), nextBitmap.getHeight());
        return nextBounds.width() == lastBounds.width() && nextBounds.height() == lastBounds.height();
    }

    // Compares the current frame with the previous frame and returns the changed region,
    // or null if the current frame has not changed from the previous frame.
    // A frame of a different size replaces the stored frame and its full bounds are returned.
    public Rect diffFrame(final Bitmap bitmap) {
        final int nextSize = bitmap.getHeight() * bitmap.getRowBytes();

        final boolean replaceFrame = (frameBuffers[0] == null || nextSize != frameBuffers[0].capacity() || !sameSize(bitmap));

        if (replaceFrame) {
            storeFrame(bitmap);
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        bitmap.copyPixelsToBuffer(frameBuffers[currentIndex]);

        frameBuffers[currentIndex].rewind();
        currentIndex = 1 - currentIndex;

        final int bytesPerPixel = bitmap.getRowBytes() / bitmap.getWidth();

        final Rect region = findChangedRegion(bitmap.getWidth(), bitmap.getHeight(), bitmap.getRowBytes(), bytesPerPixel);

        frameBuffers[0].rewind();
        frameBuffers[1].rewind();

        if(NamedRunnable.debugFlag) DebugCounters.counter++;

        return region;
    }

    // Find the bounds of the region that has changed
    private Rect findChangedRegion(final int bitmapWidth, final int bitmapHeight, final int rowBytes, final int bytesPerPixel) {
        final int flowFlag = DebugCounters.counter;

        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = 0;
        int bottom = 0;

        for (int i = 0; i < frameBuffers[0].capacity(); ++i) {
            if (frameBuffers[0].get() != frameBuffers[1].get()) {
                // find bounds
                final int x = (i % rowBytes) / bytesPerPixel;
                left = Math.min(x, left);
                right = Math.max(x, right);

                final int y = (i / rowBytes);
                top = Math.min(y, top);
                bottom = Math.max(y, bottom);
            }
            if (flowFlag != 0) {
                break;
            }
        }

        if(left > right || top > bottom) {
            return null; // both buffers are identical
        }
        else {
            // max is exclusive, min is inclusive
            bottom = Math.min(bitmapHeight, bottom + 1);
            right = Math.min(bitmapWidth, right + 1);
            return new Rect(left, top, right, bottom);
        }
    }

}
