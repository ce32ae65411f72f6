package com.dalvetix.pickerview.utils;

import android.view.Gravity;

import com.dalvetix.pickerview.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Returns the slide animation for the given gravity, or -1 if there is none.
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            default:
                return INVALID;
        }
    }
}
