/*
 * Helpers that slide a view out to hide it or slide it in to a target offset. slideOutView uses a
 * view-tween TranslateAnimation and sets the view to GONE when it ends. slideInView uses property
 * animators on translationX and translationY started together. Modes are 0 for top, 1 for left, 2
 * for right and 3 for bottom in both methods.
 */
package com.dalrilor.fusion;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class ViewAnimations  {
    /**
     * 滑出view
     */
    public static void slideOutView( final View view, int width, int height, int slideOutMode, int duration ) {
        try {
            // A view that is already GONE is left alone, so no second animation or end callback
            // runs.
            if (view == null || view.getVisibility() == View.GONE) {
                return;
            }
            TranslateAnimation mHiddenAction = null;
            switch ( slideOutMode ) {
                // 向上滑出
                case 0:
                    // The end Y of -1.0 relative to self moves the view up by its own full height.
                    mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF
                            , 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
                            , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                    break;
                // 向下滑出
                case 3:
                    // Unlike mode 0, the distance here is the height argument in pixels, for
                    // example 300 moves the view 300px down whatever its own size.
                    mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF
                            , 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
                            , Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, height);
                    break;
                // 向左滑出
                case 1:
                    // The end X of -1.0 relative to self shifts the view left by its own width,
                    // for example -200px for a 200px-wide view.
                    mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF
                            , 0.0f, Animation.RELATIVE_TO_SELF, -1.0f
                            , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    break;
                // 向右滑出
                case 2:
                    // Moves right by the width argument in absolute pixels, not by the view's own
                    // width.
                    mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF
                            , 0.0f, Animation.ABSOLUTE, width
                            , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    break;
            }
            mHiddenAction.setDuration(duration);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart( Animation animation ) {

                }

                @Override
                public void onAnimationEnd( Animation animation ) {
                    try {
                        if (view != null) {
                            // Hiding only when the animation ends keeps the view visible while it
                            // slides; TranslateAnimation does not move the view's real position,
                            // so without this the view would reappear where it started.
                            view.setVisibility( View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat( Animation animation ) {

                }
            });
            view.startAnimation(mHiddenAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 滑入view
     */
    public static void slideInView( View view, int width, int height, int targetX, int targetY, int slideInMode, int duration) {
        if(view==null){
            return;
        }
        // If reading the display metrics throws, both values stay 0, and modes 2 and 3 then start
        // from offset 0.
        int screenWidth = 0;
        int screenHeight = 0;
        try {
            screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
            screenHeight =  view.getContext().getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ObjectAnimator animX = null,animY = null;
        float startPointX = 0,startPointY = 0;
        switch (slideInMode){
            // 从左侧滑入
            case 1:
                // The view is placed off-screen to the left by its width argument before the
                // animator starts, so it is not drawn at the target first; for example width 300
                // and targetX 0 animates translationX from -300 to 0.
                startPointX = -width;
                view.setTranslationX( startPointX );
                animX = ObjectAnimator.ofFloat(view, "translationX",startPointX, targetX );
                // Y is animated from targetY to targetY, which holds the vertical offset fixed
                // while X moves.
                animY = ObjectAnimator.ofFloat(view, "translationY",targetY, targetY);
                break;
            // 从右侧滑入
            case 2:
                // Starts one screen width to the right, for example translationX 1080 to targetX
                // on a 1080px-wide screen.
                startPointX = screenWidth;
                view.setTranslationX( startPointX );
                animX = ObjectAnimator.ofFloat(view, "translationX",startPointX, targetX );
                animY = ObjectAnimator.ofFloat(view, "translationY",targetY, targetY);
                break;
            // 从顶部滑入，动画起点取传入的高度
            case 0:
                view.setTranslationY( -view.getHeight() );
                startPointY = -height;
                animX = ObjectAnimator.ofFloat(view, "translationX",targetX, targetX );
                animY = ObjectAnimator.ofFloat(view, "translationY",startPointY, targetY);
                break;
            // 从底部滑入
            case 3:
                // Starts at the full screen height below, then rises to targetY.
                startPointY = screenHeight;
                view.setTranslationY( startPointY );
                animX = ObjectAnimator.ofFloat(view, "translationX",targetX, targetX );
                animY = ObjectAnimator.ofFloat(view, "translationY",startPointY, targetY);
                break;

        }
        AnimatorSet set = new AnimatorSet();
        // Both axes share the duration and the accelerate-decelerate curve, so the movement is one
        // smooth diagonal or straight slide.
        set.playTogether(animX, animY);
        set.setDuration(duration);
        set.setInterpolator( new AccelerateDecelerateInterpolator() );
        set.start();
    }

}
