/*
 * Checks ImageUtil's packing of separate planes for a 4×2 image into one semi-planar buffer: the
 * eight Y bytes first, then chroma bytes interleaved with the third array's byte before the
 * second's.
 */
package com.ELVILIA.aigxPractice.cameraView.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ImageUtilTest {
    private static final byte[] Y = {1, 2, 3, 4, 5, 6, 7, 8};

    @Test
    public void yuv420PlanesInterleaveVFirst() {
        byte[] out = new byte[12];
        ImageUtil.yuv420ToYuv420sp(Y, new byte[]{21, 22}, new byte[]{31, 32}, out, 4, 2);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 31, 21, 32, 22}, out);
    }

    @Test
    public void yuv422PlanesKeepEverySecondChromaSample() {
        byte[] out = new byte[12];
        ImageUtil.yuv422ToYuv420sp(Y, new byte[]{21, 22, 23, 24}, new byte[]{31, 32, 33, 34}, out, 4, 2);
        // From the 4:2:2 planes only indices 0 and 2 are kept, so 22, 24, 32 and 34 never reach
        // the output.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 31, 21, 33, 23}, out);
    }
}
