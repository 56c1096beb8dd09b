/*
 * Packs separate Y, U and V planes into one semi-planar buffer: Y is copied whole, then V and U
 * bytes alternate from offset width*height.
 */
package com.ELVILIA.aigxPractice.cameraView.util;

//YUV图像格式转换的工具类
public class ImageUtil {
    public static void yuv422ToYuv420sp(byte[] yuv422sp_Y,byte [] yuv422sp_U, byte[] yuv422sp_V, byte[] outdata,int width,int height) {
        System.arraycopy(yuv422sp_Y, 0, outdata, 0, yuv422sp_Y.length);
        int out_U = 0;
        int out_V = 0;
        // Uses every second chroma sample: with 8 Y, 4 U and 4 V bytes, i takes 8 and 10, writing
        // V0, U0, V2, U2.
        for(int i=width*height; i <(yuv422sp_Y.length +yuv422sp_U.length/2+yuv422sp_V.length/2); i+=2 ) {
            outdata[i]=yuv422sp_V[out_V];//输出的第一个色度值取V
            out_V=out_V+2;
            outdata[i+1]=yuv422sp_U[out_U];//另一个色度值取U
            out_U=out_U+2;
        }
    }

    public static void yuv420ToYuv420sp(byte[] yuv420sp_Y,byte [] yuv420sp_U, byte[] yuv420sp_V, byte[] outdata,int width,int height) {
        System.arraycopy(yuv420sp_Y, 0, outdata, 0, yuv420sp_Y.length);
        int out_U = 0;
        int out_V = 0;
        for(int i=width*height; i <(yuv420sp_Y.length +yuv420sp_U.length+yuv420sp_V.length); i+=1 ) {
            outdata[i]=yuv420sp_V[out_V];
            // Advances i within the pass, so each pass writes one V and one U byte.
            outdata[++i]=yuv420sp_U[out_U];
            out_U++ ;
            out_V++;
        }
    }
}
