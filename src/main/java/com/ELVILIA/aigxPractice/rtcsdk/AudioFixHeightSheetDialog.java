/*
 * A BottomSheetDialog that opens its sheet at its content's natural height and closes through the
 * sheet's hidden state. onStart calls fixHeight, which depends on the view recorded by
 * setContentView. fixHeight sets the peek height, installs a callback that cancels the dialog once
 * the sheet reaches STATE_HIDDEN, and pins the sheet to the top centre. Back press and
 * hideFragment both set STATE_HIDDEN, so every close goes through that callback. Before fixHeight
 * has run, behavior is null and both do nothing.
 */
package com.ELVILIA.aigxPractice.rtcsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class AudioFixHeightSheetDialog extends BottomSheetDialog implements AudioAdjustFragment.HideFragmentCallback {
    /**
     * Both setContentView overloads record the view here, and fixHeight reads it.
     */
    private View mContentView;
    private BottomSheetBehavior behavior;

    AudioFixHeightSheetDialog(Context context) {
        super(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fixHeight();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        mContentView = view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        mContentView = view;
    }

    private void fixHeight() {
        // Without content, or before the content is attached to the sheet container, setup is
        // skipped and behavior stays null.
        if (null == mContentView) return;
        View view = (View) mContentView.getParent();
        {
            if (null == view) return;
            // The parent is the sheet container that carries the BottomSheetBehavior; from throws
            // IllegalArgumentException if it has none.
            behavior = BottomSheetBehavior.from(view);
            // A spec of 0 is UNSPECIFIED with size 0, so the measured height is the content's
            // unconstrained height; for example, 320 px of buttons gives a peek of 320.
            mContentView.measure(0, 0);
            behavior.setPeekHeight(mContentView.getMeasuredHeight());//设置弹出高度
            BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Cancelling on STATE_HIDDEN removes the dialog once the sheet is dragged
                        // or set away; without it an empty, invisible dialog would stay on screen.
                        cancel();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            };
            // setBottomSheetCallback replaces any earlier callback, so each onStart leaves exactly
            // one installed.
            behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);//拖动监听
            //设置图层在顶部居中
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default dismiss, so back slides the sheet out first and the state callback
        // then cancels.
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public void hideFragment() {
        if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}
