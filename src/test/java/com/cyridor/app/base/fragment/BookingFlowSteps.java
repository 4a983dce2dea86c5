package com.cyridor.app.base.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyridor.app.steps.Screens;
import com.cyridor.app.testing.AppHarness;

/** Steps on the booking flow's cards, for the tests of the screens that open from it. */
final class BookingFlowSteps {
	private BookingFlowSteps() {}

	/** The shown view of the booking flow's card of the given type. */
	public static View card(FragmentActivity activity, BookingCardType type) {
		// The cast holds only while the booking flow is the current screen; any other screen
		// throws a ClassCastException here.
		BookingFlowFragmentNew flow = (BookingFlowFragmentNew) Screens.current(activity);
		RecyclerView cards = flow.mCardsRecyclerView;
		AppHarness.idle();
		for (int position = 0; position < flow.mCardRecyclerAdapter.getItemCount(); position++) {
			if (flow.mCardRecyclerAdapter.getBookingCardAtPosition(position).getCardType() == type) {
				// A RecyclerView has a holder only for positions it has laid out, so the card is
				// scrolled to and its holder waited for before its view is read.
				cards.scrollToPosition(position);
				final int wanted = position;
				AppHarness.waitUntil(type + " card", () -> cards.findViewHolderForAdapterPosition(wanted) != null);
				return cards.findViewHolderForAdapterPosition(wanted).itemView;
			}
		}
		throw new AssertionError(type + " card is not shown");
	}
}
