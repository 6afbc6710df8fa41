// Stand-in for com.like.OnLikeListener from the LikeButton library (jd-alexander/LikeButton); not the real library.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
