// Stand-in for com.like.LikeButton from the LikeButton library (jd-alexander/LikeButton); not the real library.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A star that keeps and shows its liked state. A tap toggles the state and calls the
 * OnLikeListener, unless the app's own OnClickListener was set after it: then the tap goes to
 * that listener only and the state is left alone (as in the real library, where setOnClickListener
 * replaces the button's own click handling). Whichever of the two was set last takes the tap.
 */
public class LikeButton extends ImageView {
    private boolean liked;
    private OnLikeListener likeListener;
    private boolean clickListenerTakesTap;
    private final boolean ownDrawable;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ownDrawable = getDrawable() == null;
        setClickable(true);
        showState();
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        showState();
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
        clickListenerTakesTap = false;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        clickListenerTakesTap = l != null;
    }

    @Override
    public boolean performClick() {
        if (clickListenerTakesTap) {
            return super.performClick();
        }
        setLiked(!liked);
        if (likeListener != null) {
            if (liked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
        return true;
    }

    private void showState() {
        setActivated(liked);
        if (ownDrawable) {
            setImageResource(liked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        } else {
            setAlpha(liked ? 1f : 0.5f);
        }
    }
}
