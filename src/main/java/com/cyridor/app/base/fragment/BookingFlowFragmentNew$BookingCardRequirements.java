/*
 * A booking card of type REQUIREMENTS that handles flight-number requirements of the provider
 * whose id the booking manager holds. Each method looks that provider up again and scans its
 * requirement list for field requirements with field "flight" and node "from" or "to". shouldShow
 * lists the card if any such requirement exists, and areConditionsMet checks each non-optional one
 * against the stored flight numbers. The two requires methods feed the dialog opened on click. The
 * card is redrawn on company, vehicle or requirement changes.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.base.dialog.BookingFlowRequirementsDialogFragment;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.job.requirement.JobFieldRequirement;
import com.cyridor.job.requirement.Requirement;

public class BookingFlowFragmentNew$BookingCardRequirements extends
		BookingFlowFragmentNew$BookingCard {
	final BookingFlowFragmentNew bookingFlowFragment;

	public BookingFlowFragmentNew$BookingCardRequirements(
			BookingFlowFragmentNew fragment) {
		super(fragment);
		this.bookingFlowFragment = fragment;

		this.type = BookingCardType.REQUIREMENTS;
	}

	@Override
	public void onCardClick() {

		// For each direction the dialog receives whether that direction has a requirement and the
		// current flight number. Its result returns to the booking flow fragment under code 503.
		BookingFlowRequirementsDialogFragment flightDialog = BookingFlowRequirementsDialogFragment
				.newInstance(
						requiresFlightFrom(),
						this.bookingFlowFragment.mApp.getBookingManager().getFlightNumberFrom(),
						requiresFlightTo(),
						this.bookingFlowFragment.mApp.getBookingManager().getFlightNumberTo());

		// request code for the requirements dialog result
		flightDialog.setTargetFragment(this.bookingFlowFragment, 503);

		flightDialog.show(this.bookingFlowFragment.getActivity()
				.getSupportFragmentManager(), "dialog");
	}

	@Override
	public boolean shouldShow() {
		ProviderManager$ProviderListItem item = this.bookingFlowFragment.mApp
				.getProviderManager().getProviderItemById(
						this.bookingFlowFragment.mApp.getBookingManager()
								.getProviderId());

		// A missing provider, a null requirement list or an empty list all fall through to false,
		// which hides the card.
		if (item != null && item.mReqs != null && item.mReqs.size() > 0) {
			for (Requirement req : item.mReqs) {
				// Null checks on mField and mNode here keep this from throwing; the other methods
				// call equals on the string literals instead.
				if ((req instanceof JobFieldRequirement && ((JobFieldRequirement) req).mField != null && ((JobFieldRequirement) req).mField.equals("flight"))
					&& ((((JobFieldRequirement) req).mNode != null && ((JobFieldRequirement) req).mNode.equals("from")) || (((JobFieldRequirement) req).mNode != null && ((JobFieldRequirement) req).mNode.equals("to")))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean areConditionsMet() {
		ProviderManager$ProviderListItem item = this.bookingFlowFragment.mApp
				.getProviderManager().getProviderItemById(
						this.bookingFlowFragment.mApp.getBookingManager()
								.getProviderId());

		// The flag starts true and is only ever ANDed, so the first unmet requirement makes it
		// false for good. With no provider or no requirements it stays true.
		boolean reqsMet = true;
		if (item != null && item.mReqs != null && item.mReqs.size() > 0) {
			for (Requirement req : item.mReqs) {
				if (req instanceof JobFieldRequirement
						&& "flight".equals(((JobFieldRequirement) req).mField)) {
					// A non-optional requirement is met only by a non-null flight number, while an
					// optional one passes even when no number is stored. For example, with a
					// required "from" and an optional "to", a "from" number alone is enough.
					if ("from".equals(((JobFieldRequirement) req).mNode))
						reqsMet = reqsMet
								&& (((JobFieldRequirement) req).mOptional || this.bookingFlowFragment.mApp
										.getBookingManager()
										.getFlightNumberFrom() != null);

					else if ("to".equals(((JobFieldRequirement) req).mNode))
						reqsMet = reqsMet
								&& (((JobFieldRequirement) req).mOptional || this.bookingFlowFragment.mApp
										.getBookingManager()
										.getFlightNumberTo() != null);
				}

			}
		}

		return reqsMet;
	}

	/**
	 * Unlike areConditionsMet, this ignores mOptional, so an optional flight requirement still
	 * counts as present.
	 */
	public boolean requiresFlightFrom() {
		ProviderManager$ProviderListItem item = this.bookingFlowFragment.mApp
				.getProviderManager().getProviderItemById(
						this.bookingFlowFragment.mApp.getBookingManager()
								.getProviderId());

		if (item != null && item.mReqs != null && item.mReqs.size() > 0) {
			for (Requirement req : item.mReqs) {
				if (req instanceof JobFieldRequirement
						&& "flight".equals(((JobFieldRequirement) req).mField)
						&& "from".equals(((JobFieldRequirement) req).mNode)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as requiresFlightFrom, but for the "to" node; it returns at the first match.
	 */
	public boolean requiresFlightTo() {
		ProviderManager$ProviderListItem item = this.bookingFlowFragment.mApp
				.getProviderManager().getProviderItemById(
						this.bookingFlowFragment.mApp.getBookingManager()
								.getProviderId());

		if (item != null && item.mReqs != null && item.mReqs.size() > 0) {
			for (Requirement req : item.mReqs) {
				if (req instanceof JobFieldRequirement
						&& "flight".equals(((JobFieldRequirement) req).mField)
						&& "to".equals(((JobFieldRequirement) req).mNode)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onBookingManagerEvent(BookingManager$BookingManagerEvent event) {
		if (event == BookingManager$BookingManagerEvent.COMPANY_CHANGED
				|| event == BookingManager$BookingManagerEvent.VEHICLE_CHANGED
				|| event == BookingManager$BookingManagerEvent.REQUIREMENTS_CHANGED) {
			this.bookingFlowFragment.mCardRecyclerAdapter
					.notifyCardChanged(this);
		}

	}

	@Override
	public boolean isClickable() {
		return true;
	}
}
