/*
 * Replaces the toolbar title with a short animation. When a title view is found and its text
 * differs from the new title, the old text fades out and slides down over 200 ms. Only then is the
 * new text set, and it fades in while sliding back down from above. A null or empty title is
 * stored as a single space.
 */
package com.lanvavo.android.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

public class AnimatingToolbar extends Toolbar {
    public AnimatingToolbar(Context context) {
        super(context);
    }

    public AnimatingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTitle(final CharSequence title) {
        final View titleView = getTitleView();
        if (isTitleChanged(titleView, title)) {
            // fade the old title out downwards, then fade the new one in from above
            final float translationY = Math.min(titleView.getHeight() / 2, 50);
            // Resetting alpha and offset first makes a change that arrives mid-animation start
            // from a fully visible, unshifted title.
            titleView.setAlpha(1.0f);
            titleView.setTranslationY(0);
            ViewCompat.animate(titleView).
                    alpha(0f).
                    translationY(translationY).
                    setInterpolator(new DecelerateInterpolator(2.0f)).
                    setDuration(200).
                    withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // The text is swapped only when the fade-out ends, so the old title
                            // stays readable while it leaves.
                            AnimatingToolbar.super.setTitle(orSpaceIfEmpty(title));
                            titleView.setAlpha(0f);
                            // The view starts above its slot at zero alpha, so the second
                            // animation fades it in while it moves down to rest.
                            titleView.setTranslationY(-translationY);
                            titleView.animate().alpha(1f).translationY(0).setInterpolator(
                                    new DecelerateInterpolator(2.0f)).setDuration(200).start();
                        }
                    }).start();
        } else {
            // This path is taken when there is no title view yet, when its text is null, or when
            // the text is unchanged.
            super.setTitle(orSpaceIfEmpty(title));
        }
    }

    private boolean isTitleChanged(View titleView, CharSequence title) {
        if (titleView == null) {
            return false;
        }
        if (!(titleView instanceof TextView)) {
            return false;
        }
        CharSequence currentTitle = (((TextView) titleView).getText());
        if (currentTitle == null) {
            return false;
        }
        // Compared with equals, so setting an empty title twice still animates: the view holds "
        // ", which differs from "".
        return !currentTitle.equals(title);
    }

    /**
     * Maps null and empty input to a single space; any other text passes through unchanged.
     */
    private CharSequence orSpaceIfEmpty(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            return " ";
        }
        return charSequence;
    }

    /**
     * Returns the first TextView among the direct children, in child order, or null when there is
     * none.
     */
    private View getTitleView() {
        // assumes the first TextView child is the title
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            View v = getChildAt(i);
            if (v instanceof TextView) {
                return v;
            }
        }
        return null;
    }

}
