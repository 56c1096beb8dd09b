/*
 * A draggable video tile inside a FrameLayout. When isteacher is set, finger drags move it by
 * changing its layout margins, and it grows to 1.2 times its recorded size once its position
 * passes headWidth along the axis chosen by isPortal. On release it either snaps back to the home
 * margins held in the int fields getX and getY and reports (0, 0), or stays where it is; in both
 * cases the drop position and view id go to supView.moveActionWith. The owner must call
 * setNewFrame and set headWidth, supView and the home fields before touches arrive, and moveAction
 * runs on every touch so an enclosing ScrollView does not take the gesture.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.ELVILIA.aigxPractice.R;

public class videoPhoneView extends FrameLayout {
    private  static final String TAG = "videoPhoneView";
    /**
     * moveX and moveY hold the view-relative touch-down point; they are stored on ACTION_DOWN, but
     * the drag itself is computed from the raw sx/sy coordinates.
     */
    private float moveX, moveY;
    // 按下或上次移动时的屏幕坐标
    private int sx, sy;
    public boolean isMove, isteacher;
    //父视图
    public AutoLivePhoneChatViewActivity supView;
    public videoPhoneView(Context context) {
        super(context);
    }
    /**
     * w1/h1 are the original size and w2/h2 the enlarged size, all filled by setNewFrame;
     * headWidth is the threshold, in parent pixels, that the tile's x or y position is compared
     * with.
     */
    public int w1,w2,h1,h2,headWidth;
    public boolean isPortal = false;
    
    // 记录原始尺寸，放大尺寸为原始尺寸的1.2倍
    public void setNewFrame(LayoutParams frameParam,Boolean isPo){
        // isPo is auto-unboxed here, so a null Boolean throws NullPointerException. Example: a
        // width of 250 gives w2 = 300, and the int cast truncates, so 101 gives 121.
        isPortal = isPo;
        w1 = frameParam.width;
        h1 = frameParam.height;
        w2 = (int)(frameParam.width*1.2);
        h2 = (int)(frameParam.height*1.2);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: 触发点击事件v");
        // This runs before the isteacher check, so even a refused touch blocks the ScrollView's
        // interception; returning false on ACTION_DOWN means the rest of that gesture is not
        // delivered here.
        moveAction();
        if (!isteacher){
            return false;
        }
        int x,y,gleft,gright,gtop,gbutton;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取点击时的坐标
                moveX = event.getX();
                moveY = event.getY();
                // Raw screen coordinates are used because the view moves during the drag, which
                // would shift view-relative coordinates under the finger.
                sx = (int) event.getRawX();
                sy = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 越过头部区域时放大，否则恢复原始尺寸
                FrameLayout.LayoutParams layoutParams2 = (LayoutParams) getLayoutParams();
                
                // In portrait the tile's y position is compared with headWidth, otherwise its x
                // position; the size is set on every move, so the tile shrinks again if dragged
                // back.
                if (isPortal){
                    if (getY() > headWidth){
                        layoutParams2.width = w2;
                        layoutParams2.height = h2;
                        setLayoutParams(layoutParams2);
                        Log.d(TAG, "onTouchEvent: dada111");
                    }else {
                        layoutParams2.width = w1;
                        layoutParams2.height = h1;
                        setLayoutParams(layoutParams2);
                    }
                }else {
                    if (getX() > headWidth){
                        layoutParams2.width = w2;
                        layoutParams2.height = h2;
                        setLayoutParams(layoutParams2);
                        Log.d(TAG, "onTouchEvent: dada222");
                    }else {
                        layoutParams2.width = w1;
                        layoutParams2.height = h1;
                        setLayoutParams(layoutParams2);
                    }
                }
                
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                
                // 按手指的位移移动视图
                gleft = getLeft() + (x - sx);
                gright = getRight() + (x - sx);
                gtop = getTop() + (y - sy);
                gbutton = getBottom() + (y - sy);
                Log.d(TAG, "onTouchEvent123: " + gleft + "  " + gtop + "  " + gright + "  " + gbutton);
                
                // Example: touch down at raw x 100 with the tile's left at 50, then a move to raw
                // x 130 gives leftMargin 80; gright and gbutton are computed only for the log
                // line.
                layoutParams2.leftMargin = gleft;
                layoutParams2.topMargin = gtop;
                setLayoutParams(layoutParams2);
                // Resetting the reference point makes each move apply only the step since the
                // previous event, not the distance since touch-down.
                sx = (int) event.getRawX();
                sy = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "onTouchEvent: 33");
                // These are the View methods getX()/getY() (left or top plus translation),
                // distinct from the int fields this.getX/this.getY read below.
                int dropX = (int) getX();
                int dropY = (int) getY();
                Integer id = getId();
                LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                // 未越过头部区域时还原位置和尺寸，并以 (0, 0) 通知父视图
                if (isPortal){
                    if (dropY < headWidth){
                        // Only a tile whose parent is supView.myListViewC gets its margins, size
                        // and translation restored; a tile elsewhere stays put but still reports
                        // (0, 0). This line reads supView, so it has to be set before a drop in
                        // the head region.
                        if (getParent() == supView.myListViewC) {
                            // this.getX/this.getY are public fields; they must be set by the owner
                            // to the home position before a drop.
                            layoutParams.leftMargin = this.getX;
                            layoutParams.topMargin = this.getY;
                            layoutParams.width = w1;
                            layoutParams.height = h1;
                            setLayoutParams(layoutParams);
                            // Translation is cleared so the restored margins alone decide the
                            // on-screen position.
                            setTranslationX(0);
                            setTranslationY(0);
                        }
                        dropX = 0;
                        dropY = 0;
                    }
                }else {
                    if (dropX < headWidth){
                        if (getParent() == supView.myListViewC) {
                            layoutParams.leftMargin = this.getX;
                            layoutParams.topMargin = this.getY;
                            layoutParams.width = w1;
                            layoutParams.height = h1;
                            setLayoutParams(layoutParams);
                            setTranslationX(0);
                            setTranslationY(0);
                        }
                        dropX = 0;
                        dropY = 0;
                    }
                }
                // Outside the head region the actual drop position is reported unchanged.
                if (supView != null) {
                    supView.moveActionWith(dropX, dropY, id);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.d(TAG, "onTouchEvent: 44");
                break;
            default:
                break;
        }
        
        return true;
    }
    /**
     * Home position fields read on ACTION_UP.
     */
    public int getX,getY;
    /**
     * The parent must be a FrameLayout, and when its id is R.id.myc its own parent must be a
     * ScrollView, otherwise the casts throw ClassCastException.
     */
    @SuppressLint("ResourceType")
    public void moveAction() {
        isMove = true;
        // 在滚动列表中拖动时，禁止 ScrollView 拦截触摸事件
        FrameLayout parent = (FrameLayout) getParent();
        if (parent.getId() == R.id.myc) {
            ((ScrollView) (parent.getParent())).requestDisallowInterceptTouchEvent(true);
        }
    }
    
}
