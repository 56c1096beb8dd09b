/*
 * Computes FrameLayout.LayoutParams (size plus left and top margins) for video tiles from public
 * dimension fields the caller fills in beforehand. Each Get method takes a tile index c and
 * returns that tile's place in one of several arrangements: a grid, a stage beside a grid, a
 * vertical column, or rows of tiles scaled from headHeight. The fields are shared state.
 * GetMonitorWithType overwrites padd with 10, and GetPhoneSizeWithType overwrites lWidth and
 * lHeight, so later calls to the other methods use those values. All arithmetic is integer
 * division, so every result is truncated.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.util.Log;
import android.widget.FrameLayout;

public class FrameManager {
    private static final String TAG = "FrameManager";
    /**
     * The Integer arguments are unboxed in the comparisons, so a null index throws
     * NullPointerException.
     */
    public FrameLayout.LayoutParams GetSizeWithType(MoreLiveVideoChatViewActivity.screenLayout type, Integer c) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lWidth, lHeight);
        if (type == MoreLiveVideoChatViewActivity.screenLayout.showphonestage) {
            if (c == 0) {
                layoutParams.leftMargin = padd;
                // Centres the stage vertically; for example, backHeight 600 and sHeight 400 give a
                // top margin of 100.
                layoutParams.topMargin = (backHeight - sHeight) / 2;
                layoutParams.width = sWidth;
                layoutParams.height = sHeight;
            }
            else {
                // Tiles after the stage fill two columns; c=3 gives offx 0 and offy 1, so left =
                // padd and top = 2*padd + lHeight.
                Integer offx = (c - 1) % 2;
                Integer offy = (c - 1) / 2;
                layoutParams.leftMargin = offx * (padd + lWidth) + padd;
                layoutParams.topMargin = offy * (padd + lHeight) + padd;
                layoutParams.width = lWidth;
                layoutParams.height = lHeight;
            }
        }
        else {
            // Four columns; c=5 gives offx 1 and offy 1, so left = 2*padd + lWidth and top =
            // 2*padd + lHeight.
            Integer offx = c % 4;
            Integer offy = c / 4;
            layoutParams.leftMargin = offx * (padd + lWidth) + padd;
            layoutParams.topMargin = offy * (padd + lHeight) + padd;
            layoutParams.width = lWidth;
            layoutParams.height = lHeight;
        }
        return layoutParams;
    }

    public FrameLayout.LayoutParams GetAutoSizeWithType(Integer type,Integer c) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lWidth, lHeight);
        // With type == 1, tile 0 gets the stage tile and every other tile takes the single slot
        // right of the first column.
        if (type == 1) {
            Log.d(TAG, "GetAutoSizeWithType: 特殊布局");
            if (c == 0) {
                layoutParams.leftMargin = padd;
                layoutParams.topMargin = (backHeight - sHeight) / 2;
                layoutParams.width = sWidth;
                layoutParams.height = sHeight;
            } else {
                layoutParams.leftMargin = padd * 2 + lWidth;
                layoutParams.topMargin = padd;
                layoutParams.width = lWidth;
                layoutParams.height = lHeight;
            }
        } else {
            Log.d(TAG, "GetAutoSizeWithType: 普通布局");
            // Two columns filled row by row; c=3 lands in column 1, row 1.
            Integer offx = c % 2;
            Integer offy = c / 2;
            layoutParams.leftMargin = offx * (padd + lWidth) + padd;
            layoutParams.topMargin = offy * (padd + lHeight) + padd;
            layoutParams.width = lWidth;
            layoutParams.height = lHeight;
        }
        return layoutParams;
    }


    /**
     * One full-width column of 4:3 tiles, centred vertically when the whole column fits. The local
     * lWidth and lHeight shadow the fields, which stay unchanged, but the new padd value persists.
     */
    public FrameLayout.LayoutParams GetMonitorWithType(Integer type, Integer c, Integer nowcount) {
        padd = 10;
        Integer lWidth = backWidth - padd * 2;
        // For example, backWidth 400 gives lWidth 380 and lHeight 285.
        Integer lHeight = lWidth * 3 / 4;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lWidth, lHeight);
        Integer xlessh = 0;
        // With backHeight 1000, lHeight 285 and nowcount 2: 10 + 295*2 = 600 < 1000, so the offset
        // is (1000 - 10 - 590)/2 = 200, and tile 1's top is 200 + 10 + 295 = 505. A column that
        // doesn't fit keeps offset 0 and starts at padd.
        if (padd + (lHeight + padd) * nowcount < backHeight) {
            xlessh = (backHeight - padd - (padd + lHeight) * nowcount) / 2;
        }
        layoutParams.leftMargin = padd;
        layoutParams.topMargin = xlessh + padd + (padd + lHeight) * c;
        return layoutParams;
    }

    /**
     * Every size here is headHeight scaled in 200ths: large tiles are 180 by 135 and small tiles
     * 120 by 90. The results are written into the lWidth and lHeight fields.
     */
    public FrameLayout.LayoutParams GetPhoneSizeWithType(Integer type, Integer c,Integer totalSize) {
        Integer xlessh = 0;
        Integer ylessh = 0;
        Log.d(TAG, "GetPhoneSizeWithType: "+headHeight+"  "+backWidth+"  "+backHeight);

        // The field sizes used here are only a starting point; every branch below replaces width
        // and height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lWidth, lHeight);
        // Type 0 stacks large tiles in a column indented by headHeight/20 and centres them against
        // backWidth. For example, headHeight 200, padd 10, backWidth 800 and totalSize 3 give
        // lHeight 135, an offset of (800 - 10 - 435)/2 = 177, and a top of 322 for tile 1.
        if (type == 0) {
            lWidth = headHeight * 180/200;
            lHeight = headHeight * 135/200;
            layoutParams.width = lWidth;
            layoutParams.height = lHeight;


            xlessh = (headHeight * 1 / 20);
            if ( backWidth - padd - (padd + lHeight) * totalSize > 0) {
                ylessh = (backWidth - padd - (padd + lHeight) * totalSize) / 2;
            }
            Log.d(TAG, "GetPhoneSizeWithType: "+ylessh);
            layoutParams.leftMargin = xlessh;
            layoutParams.topMargin = ylessh + (padd + lHeight) * c;
        } else {
            Log.d(TAG, "GetAutoSizeWithType: 普通布局");
            if (totalSize <= 2) {
                // A single row of two large tiles, with one third of the leftover width before,
                // between and after them. For example, headHeight 200 and backWidth 800 give a gap
                // of (800 - 360)/3 = 146, so tile 1's left is 146 + 326 = 472.
                xlessh = (backWidth-headHeight*360/200)/3;
                ylessh = (headHeight*33/200);
                //180x135dp
                lWidth = headHeight * 180/200;
                lHeight = headHeight * 135/200;
                layoutParams.width = lWidth;
                layoutParams.height = lHeight;
                layoutParams.leftMargin = xlessh + (lWidth + xlessh) * c;
                layoutParams.topMargin = ylessh;
            } else if (totalSize == 3) {
                // 360/200 of headHeight is three small tile widths, so the leftover width is split
                // into four gaps around three tiles.
                xlessh = (backWidth-headHeight*360/200)/4;
                ylessh = (headHeight*55/200);
                //120x90dp
                lWidth = headHeight * 120/200;
                lHeight = headHeight * 90/200;
                layoutParams.width = lWidth;
                layoutParams.height = lHeight;
                layoutParams.leftMargin = xlessh + (lWidth + xlessh) * c;
                layoutParams.topMargin = ylessh;
            }
            else if (totalSize == 4) {
                // A two-by-two block filled column first: c/2 picks the column and c%2 the row, so
                // c=3 is column 1, row 1. The 240 is two small widths, leaving three gaps.
                xlessh = (backWidth-headHeight*240/200)/3;
                ylessh = (headHeight*5/200);
                //120x90dp
                lWidth = headHeight * 120/200;
                lHeight = headHeight * 90/200;

                Integer now1 = c / 2;
                Integer now2 = c % 2;
                layoutParams.width = lWidth;
                layoutParams.height = lHeight;
                layoutParams.leftMargin = xlessh + (lWidth + xlessh) * now1;
                layoutParams.topMargin = ylessh + (lHeight + ylessh) * now2;
            }
            else {
                // The same two-row, column-first placement, with gaps sized for three columns; c=4
                // is column 2, row 0.
                xlessh = (backWidth-headHeight*360/200)/4;
                ylessh = (headHeight*5/200);
                //120x90dp
                lWidth = headHeight * 120/200;
                lHeight = headHeight * 90/200;


                Integer now1 = c / 2;
                Integer now2 = c % 2;
                layoutParams.width = lWidth;
                layoutParams.height = lHeight;
                layoutParams.leftMargin = xlessh + (lWidth + xlessh) * now1;
                layoutParams.topMargin = ylessh + (lHeight + ylessh) * now2;
            }

        }
        return layoutParams;
    }

    /**
     * headHeight is the base that every GetPhoneSizeWithType size and gap is scaled from.
     */
    public int headHeight;
    public int backWidth;
    public int backHeight;
    public int sWidth;
    public int sHeight;
    /**
     * These are the default tile size for GetSizeWithType and GetAutoSizeWithType, and
     * GetPhoneSizeWithType overwrites them.
     */
    public int lWidth;
    public int lHeight;
    /**
     * padd is the gap between tiles and from the edges; GetMonitorWithType resets it to 10.
     */
    public int padd;

}
