package com.cyridor.app.base.fragment;

import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderBookingCard;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;
import com.cyridor.app.managers.BookingManager$BookingManagerListener;

/**
 * Base of the booking flow cards. A card listens to the booking manager while subscribed, tells
 * the adapter whether it is shown and whether its conditions are met, and reacts to a click on
 * its view.
 */
public abstract class BookingFlowFragmentNew$BookingCard implements BookingManager$BookingManagerListener
{
    final BookingFlowFragmentNew bookingFlowFragment;

    /**
     * Set by each subclass constructor; it stays null until then.
     */
    protected BookingCardType type;

    /**
     * The last visibility given through setShowing. shouldShow computes the current one, so the
     * two differ until a caller updates this.
     */
    private boolean mShowing;

    /**
     * Only the last holder set is kept; it is null until setViewHolder is called.
     */
    private BookingFlowNewRecyclerAdapter$ViewHolderBookingCard mViewHolder;

    public BookingFlowFragmentNew$BookingCard(BookingFlowFragmentNew fragment) {
        this.bookingFlowFragment = fragment;
    }

    public BookingCardType getCardType() {
        return type;
    }

    public abstract void onCardClick();

    public abstract boolean shouldShow();

    public abstract boolean areConditionsMet();

    public abstract boolean isClickable();

    public abstract void onBookingManagerEvent(BookingManager$BookingManagerEvent event);

    /**
     * Each subscribe needs a matching unsubscribe, or the card stays registered with the booking
     * manager and keeps receiving events.
     */
    public void subscribe() {
        this.bookingFlowFragment.mApp.getBookingManager().addListener(this);
    }

    public void unsubscribe() {
        this.bookingFlowFragment.mApp.getBookingManager().removeListener(this);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setShowing(boolean showing) {
        mShowing = showing;
    }

    public void setViewHolder(BookingFlowNewRecyclerAdapter$ViewHolderBookingCard viewHolder) {
        mViewHolder = viewHolder;
    }

    /**
     * Blinks the view this card was last bound to; a card that was never bound does nothing.
     */
    public void blink() {
        if (mViewHolder != null) {
            mViewHolder.blink();
        }
    }
}
