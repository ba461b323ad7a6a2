/*
 * Drives an error view that has a reload icon: tapping the icon starts a rotate animation and asks
 * the listener to reload, and the show and hide methods swap the error view against a content
 * view, stopping the animation both times. If the constructor gets a null view, nothing is wired
 * and the show and hide methods only toggle the view passed to them.
 */
package com.caltenia.fun.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.caltenia.fun.R;

public class LoadingFailed {

    private View loadingFailedView;
    private ImageView ivReload;
    private OnReLoadDataListener mListener;

    public LoadingFailed(View v, OnReLoadDataListener listener) {
        if (v != null) {
            loadingFailedView = v;
            mListener = listener;
            ivReload = (ImageView) loadingFailedView.findViewById(R.id.ivReload);
            ivReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAnimation();
                    mListener.reLoadData();
                }
            });
        }
    }

    public void startAnimation() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(ivReload.getContext(), R.anim.animation_reload_data);
        ivReload.startAnimation(rotateAnimation);
    }

    public void stopAnimation() {
        ivReload.clearAnimation();
    }


    public void showLoadingFailedView(View wantTobeHiddenView) {
        if (loadingFailedView != null) {
            // Visibility changes only from GONE, so an error view set to INVISIBLE stays
            // invisible.
            if (loadingFailedView.getVisibility() == View.GONE) {
                loadingFailedView.setVisibility(View.VISIBLE);
            }
            // Ends the spin begun by a reload tap once the reload has failed again.
            stopAnimation();
        }
        if (wantTobeHiddenView != null) {
            wantTobeHiddenView.setVisibility(View.GONE);
        }
    }

    public void hideLoadingFailedView(View wantToShownView) {
        if (loadingFailedView != null) {
            // Only a VISIBLE error view is set to GONE; an INVISIBLE one is left as it is.
            if (loadingFailedView.getVisibility() == View.VISIBLE) {
                loadingFailedView.setVisibility(View.GONE);
            }
            stopAnimation();
        }
        if (wantToShownView != null) {
            wantToShownView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 回调接口
     */
    public interface OnReLoadDataListener {
        void reLoadData();
    }

}
