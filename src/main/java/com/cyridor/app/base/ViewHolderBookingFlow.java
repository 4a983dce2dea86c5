/*
 * Base RecyclerView holder for booking-flow cards. It finds the item's CardView once in its
 * constructor and offers elevation and alpha animations on it. It also records whether the last
 * alpha animation faded the card, so subclasses and adapters can query isFaded.
 */
package com.cyridor.app.base;

import android.animation.ObjectAnimator;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.cyridor.taxisaintjean.app.R;

public abstract class ViewHolderBookingFlow extends RecyclerView.ViewHolder{

    protected CardView cardView;
    private boolean isFaded;

    public ViewHolderBookingFlow(View itemView) {
        super(itemView);

        // Each subclass layout needs a CardView with id cardview; otherwise cardView is null or
        // the cast fails, and every animation method breaks.
        cardView = (CardView) itemView.findViewById(R.id.cardview);
        isFaded = false;
    }

    public CardView getCardView() {
        return cardView;
    }

    public boolean isFaded(){
        return isFaded;
    }

    public void animateCardElevation(float from, float to){
        // The property name resolves to CardView's setCardElevation, animated over a fixed 800 ms.
        ObjectAnimator cardViewElevationTranslation = ObjectAnimator.ofFloat(cardView, "cardElevation", from, to);

        cardViewElevationTranslation.setDuration(800);
        cardViewElevationTranslation.start();
    }

    public void animateToAlpha(float from, float to, int duration){
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(duration);
        // Keeps the end alpha after the animation finishes; without it the card would snap back to
        // full opacity.
        alphaAnimation.setFillAfter(true);
        cardView.startAnimation(alphaAnimation);

        // Fading is judged by direction only: 1.0→0.3 sets true, while 0.3→1.0 or equal values set
        // false.
        isFaded = (to<from);
    }

    /**
     * This sets the view property directly and leaves isFaded unchanged.
     */
    public void setAlpha(float alpha){
        cardView.setAlpha(alpha);
    }

}
