/*
 * Lays out booking cards in a RecyclerView, giving adapter positions only to cards whose
 * shouldShow is true. A position maps to a card by walking the list in order and counting visible
 * cards. The view type is that card's BookingCardType ordinal, and the type creates the holder
 * whose onBind fills it. Adding or removing a card subscribes or unsubscribes it and redraws the
 * whole list. The continue-button helpers find the first visible card whose conditions are unmet.
 */
package com.cyridor.app.base.fragment.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew$BookingCard;
import com.cyridor.app.base.fragment.BookingCardType;

import java.util.ArrayList;
import java.util.List;

public class BookingFlowNewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Insertion order is display order. Hidden cards stay in the list but get no position.
     */
    private ArrayList<BookingFlowFragmentNew$BookingCard> mBookingCards = new ArrayList<>();

    CyriDorAppBase mApp;

    /**
     * Set by onAttachedToRecyclerView, and null before attachment.
     */
    private RecyclerView mRecyclerView;

    public BookingFlowNewRecyclerAdapter(Activity a) {
        this.mApp = (CyriDorAppBase) a.getApplication();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: cards A shown, B hidden, C shown, and position 1. A brings position to 0, B is
        // skipped, C brings it to -1, and C's type is returned. A position past the last visible
        // card returns -1.
        int typeId = -1;

        for (BookingFlowFragmentNew$BookingCard b : mBookingCards) {
            if (b.shouldShow()) {
                position--;
                if (position == -1) {
                    typeId = b.getCardType().ordinal();
                    break;
                }
            }
        }

        return typeId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int typeId = viewType;
        // viewType is the ordinal returned by getItemViewType, so it indexes back into
        // BookingCardType.values().
        BookingCardType cardType = BookingCardType.values()[typeId];

        RecyclerView.ViewHolder h = cardType.getViewHolder(this, parent);

        return h;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {

        BookingFlowFragmentNew$BookingCard b = getBookingCardAtPosition(position);

        // Holders that do not extend the base card holder are left unbound.
        if (h instanceof BookingFlowNewRecyclerAdapter$ViewHolderBookingCard) {
            final BookingFlowNewRecyclerAdapter$ViewHolderBookingCard vh = (BookingFlowNewRecyclerAdapter$ViewHolderBookingCard) h;
            vh.onBind(b);
        }
    }

    @Override
    public int getItemCount() {

        int itemCount = 0;
        for (BookingFlowFragmentNew$BookingCard card : mBookingCards) {
            if (card.shouldShow()) {
                itemCount++;
            }
        }

        return itemCount;
    }

    public BookingFlowFragmentNew$BookingCard getBookingCardAtPosition(int position) {

        // Uses the same walk as getItemViewType and returns null when the position is at or past
        // the visible count.
        BookingFlowFragmentNew$BookingCard bc = null;
        for (BookingFlowFragmentNew$BookingCard b : mBookingCards) {
            if (b.shouldShow()) {
                position--;
                if (position == -1) {
                    bc = b;
                    break;
                }
            }
        }

        return bc;
    }

    public void addBookingCard(BookingFlowFragmentNew$BookingCard bc) {

        mBookingCards.add(bc);
        // After the card subscribes, the whole list is redrawn, since later visible cards may
        // shift position.
        bc.subscribe();
        notifyDataSetChanged();
    }

    public void removeBookingCard(BookingFlowFragmentNew$BookingCard bc) {

        mBookingCards.remove(bc);
        bc.unsubscribe();
        notifyDataSetChanged();
    }


    public void notifyCardChanged(BookingFlowFragmentNew$BookingCard b) {

        // Update the showing state of the changed card
        int index = 0;
        for (BookingFlowFragmentNew$BookingCard bc : mBookingCards) {
            if (bc == b) {
                // Only the changed card's showing flag is synced to shouldShow; other cards keep
                // their flags.
                if (bc.isShowing() != bc.shouldShow()) {
                    // Card has become visible or invisible
                    bc.setShowing(bc.shouldShow());
                }
            } else {
                if (bc.isShowing()) {
                    index++;
                }
            }
        }

        // A full refresh recomputes every position, because a card turning visible or hidden
        // shifts all cards after it.
        notifyDataSetChanged();
    }

    public void subscribeAll() {
        for (BookingFlowFragmentNew$BookingCard b : mBookingCards) {
            b.subscribe();
        }
    }

    public void unsubscribeAll() {
        for (BookingFlowFragmentNew$BookingCard b : mBookingCards) {
            b.unsubscribe();
        }
    }

    public boolean areAllConditionsMet() {

        for (BookingFlowFragmentNew$BookingCard b : mBookingCards) {
            // Only cards that are both clickable and shown are checked. An empty list counts as
            // all met.
            if (b.isClickable() && b.shouldShow() && !b.areConditionsMet()) {
                return false;
            }
        }

        return true;
    }

    public int nextCardToFocus(boolean blink) {
        int index = 0;

        // Unlike areAllConditionsMet, this checks every visible card, clickable or not.
        int itemCount = getItemCount();

        for (index = 0; index < itemCount; index++) {
            BookingFlowFragmentNew$BookingCard b = getBookingCardAtPosition(index);

            if (!b.areConditionsMet()) {
                // This one is not done yet, focus it!
                if (blink) {
                    b.blink();
                }
                break;
            }
        }

        // Every card meets its conditions, return -1
        if (index == itemCount) {
            index = -1;
        }

        return index;
    }


    public void refreshVisible() {
    }

    /**
     * Returns what the continue button runs: the first visible card whose conditions are unmet
     * blinks, the list scrolls to it, and a clickable card opens as if tapped. With every card
     * met there is nothing to do.
     */
    public Runnable getUnfulfilledRequirementCallback() {
        return new Runnable() {
            @Override
            public void run() {
                int index = nextCardToFocus(true);
                if (index == -1) {
                    return;
                }
                // Before attachment there is no list to scroll, but the card still blinks and may
                // open.
                if (mRecyclerView != null) {
                    mRecyclerView.smoothScrollToPosition(index);
                }
                BookingFlowFragmentNew$BookingCard card = getBookingCardAtPosition(index);
                if (card.isClickable()) {
                    card.onCardClick();
                }
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    public List<BookingFlowFragmentNew$BookingCard> getDataset() {
        // Returns a copy of the list, so callers cannot reorder the adapter's cards; the card
        // objects themselves are shared.
        return new ArrayList<BookingFlowFragmentNew$BookingCard>(mBookingCards);
    }
}
