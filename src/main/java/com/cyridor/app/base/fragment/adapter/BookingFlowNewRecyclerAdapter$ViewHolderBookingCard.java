/*
 * Base holder for every booking-flow card row. onBind points the card view's click at the card,
 * registers itself with the card, lets the subclass fill its views through bind, then shows or
 * hides the right arrow. A click and the arrow both need mClickable on the holder and isClickable
 * on the card.
 */
package com.cyridor.app.base.fragment.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.taxisaintjean.app.R;

public abstract class BookingFlowNewRecyclerAdapter$ViewHolderBookingCard extends RecyclerView.ViewHolder {

    /**
     * Subclasses may clear this in their constructor or in bind. The click listener reads it at
     * click time, not at bind time.
     */
    protected boolean mClickable;

    protected CardView mCardView;
    protected final View mRightArrowView;

    final BookingFlowNewRecyclerAdapter adapter;

    public BookingFlowNewRecyclerAdapter$ViewHolderBookingCard(BookingFlowNewRecyclerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        mClickable = true;
        mCardView = (CardView) itemView.findViewById(R.id.cardview);
        mRightArrowView = itemView.findViewById(R.id.booking_flow_card_right_arrow);
    }

    public void onBind(final BookingFlowFragmentNew$BookingCard card) {

        // Forward clicks to the card only while it is clickable
        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickable && card.isClickable()) {
                    card.onCardClick();
                }
            }
        });

        card.setViewHolder(this);

        // Let the subclass bind the item
        bind(card);
        // Runs after bind so that a subclass changing mClickable inside bind, as the extra card
        // does while loading, is reflected in the arrow.
        setRightArrowVisibility(card);
    }

    public void blink() {
        Animation blink = AnimationUtils.loadAnimation(adapter.mApp, R.anim.blink);
        mCardView.startAnimation(blink);


    }

    protected abstract void bind(BookingFlowFragmentNew$BookingCard card);


    private void setRightArrowVisibility(BookingFlowFragmentNew$BookingCard card) {
        // Layouts without the arrow give null from findViewById and are skipped. INVISIBLE keeps
        // the arrow's space in the row.
        if(mRightArrowView != null) {
            if (mClickable && card.isClickable()) {
                mRightArrowView.setVisibility(View.VISIBLE);
            } else {
                mRightArrowView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
