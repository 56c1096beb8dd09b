/*
 * A draggable video tile moved by translation rather than margins. With isteacher set, ACTION_MOVE
 * shifts it by the finger's offset from the touch-down point, and it takes the w2 by h2 size while
 * its x position is beyond w2, otherwise w1 by h1. On release left of w2 it is put back at the
 * home margins in the int fields getX and getY. The actual drop position and view id go to
 * supView.moveActionWith whenever supView is set. The owner assigns the size fields, home fields
 * and supView directly.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.ELVILIA.aigxPractice.R;

public class videoView extends FrameLayout {
    private  static final String TAG = "videoView";
    private float moveX, moveY;
    /**
     * These sizes are public and set by the owner; w2 also serves as the x threshold for both
     * enlarging and snapping back.
     */
    public int w1,w2,h1,h2;
    public boolean isMove, isteacher;

    //父视图
    public AutoLiveVideoChatViewActivity supView;
    public videoView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: 触发点击事件v");
        moveAction();
        if (!isteacher){
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "onTouchEvent: 11");
                // 获取点击时的坐标
                moveX = event.getX();
                moveY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "onTouchEvent: 22");
                FrameLayout.LayoutParams layoutParams2 = (LayoutParams) getLayoutParams();
                if (getX() > w2){
                    layoutParams2.width = w2;
                    layoutParams2.height = h2;
                    setLayoutParams(layoutParams2);
                }else {
                    layoutParams2.width = w1;
                    layoutParams2.height = h1;
                    setLayoutParams(layoutParams2);
                }

                // 移动视图，减去初始坐标差
                Log.d(TAG, "onTouchEvent: "+getX()+"    "+(getX() + (event.getX() - moveX))+"    "+(getY() + (event.getY() - moveY)));
                // getX() is left plus the current translation, so subtracting the home field and
                // adding the finger offset gives the new translation. Example: left 40, home field
                // 40, translation 10, finger 5 px right of its down point gives a new translation
                // of 15.
                setTranslationX(getX() - getX + (event.getX() - moveX));
                setTranslationY(getY() - getY + (event.getY() - moveY));

                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "onTouchEvent: 33");
                int dropX = (int) getX();
                int dropY = (int) getY();
                Integer id = getId();
                LayoutParams layoutParams = (LayoutParams) getLayoutParams();
                // Unlike the margin-based tile, the real drop coordinates are reported even after
                // snapping back.
                if (dropX < w2) {
                    if (supView != null && getParent() == supView.myListViewC) {
                        layoutParams.leftMargin = this.getX;
                        layoutParams.topMargin = this.getY;
                        layoutParams.width = w1;
                        layoutParams.height = h1;
                        setLayoutParams(layoutParams);
                        setTranslationX(0);
                        setTranslationY(0);
                    }
                }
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
     * Home position fields; set by the owner.
     */
    public int getX,getY;
    @SuppressLint("ResourceType")
    public void moveAction() {
        isMove = true;
        // 在滚动列表中拖动时，禁止 ScrollView 拦截触摸事件
        FrameLayout parent = (FrameLayout) getParent();
        // The same precondition applies here: the parent must be a FrameLayout and, for R.id.myc,
        // its parent a ScrollView.
        if (parent.getId() == R.id.myc) {
            ((ScrollView) (parent.getParent())).requestDisallowInterceptTouchEvent(true);
        }
    }

}
