/*
 * Maps each booking-flow card kind to a layout resource and a view holder class, so that the
 * booking adapter can get a holder for a card by calling getViewHolder on its constant. The holder
 * is built by reflection: the card layout is inflated against the parent, then passed together
 * with the adapter to the holder class's two-argument constructor.
 */
package com.cyridor.app.base.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderCompanyCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderEstimatedPriceCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderExtraCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderInfoCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderPaymentCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderRequirementsCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderRideShareCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderRouteCard;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderSelectedVehicle;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter$ViewHolderTimeCard;
import com.cyridor.taxisaintjean.app.R;

import java.lang.reflect.InvocationTargetException;

public enum  BookingCardType {

    /**
     * Each holder class listed here needs a public constructor taking exactly
     * (BookingFlowNewRecyclerAdapter, View), or getViewHolder returns null for that card.
     */
    ROUTE(R.layout.booking_flow_card_route, BookingFlowNewRecyclerAdapter$ViewHolderRouteCard.class),
    TIME(R.layout.booking_flow_card_time, BookingFlowNewRecyclerAdapter$ViewHolderTimeCard.class),
    EXTRA(R.layout.booking_flow_card_extra, BookingFlowNewRecyclerAdapter$ViewHolderExtraCard.class),
    COMPANY(R.layout.booking_flow_card_company, BookingFlowNewRecyclerAdapter$ViewHolderCompanyCard.class),
    REQUIREMENTS(R.layout.booking_flow_card_requirements, BookingFlowNewRecyclerAdapter$ViewHolderRequirementsCard.class),
    ESTIMATED_PRICE(R.layout.booking_flow_card_estimated_price, BookingFlowNewRecyclerAdapter$ViewHolderEstimatedPriceCard.class),
    RIDESHARE(R.layout.booking_flow_card_rideshare, BookingFlowNewRecyclerAdapter$ViewHolderRideShareCard.class),
    PAYMENT(R.layout.booking_flow_card_payment, BookingFlowNewRecyclerAdapter$ViewHolderPaymentCard.class),
    INFO(R.layout.booking_flow_card_info, BookingFlowNewRecyclerAdapter$ViewHolderInfoCard.class),
    SELECTED_VEHICLE(R.layout.booking_flow_card_selected_vehicle, BookingFlowNewRecyclerAdapter$ViewHolderSelectedVehicle.class);

    /**
     * Set once by the constructor and read only in getViewHolder.
     */
    private int layoutResourceId;
    private Class<?> viewHolderClass;


    BookingCardType(int layoutResourceId, Class<?> viewHolderClass) {

        this.layoutResourceId = layoutResourceId;
        this.viewHolderClass = viewHolderClass;
    }

    // Inflates the card layout and builds its view holder through the (adapter, view) constructor
    public RecyclerView.ViewHolder getViewHolder(BookingFlowNewRecyclerAdapter adapter, ViewGroup parent) {

        try {

            // getConstructor finds only public constructors with exactly these parameter types.
            // inflate uses attachToRoot false because RecyclerView adds the item view itself,
            // while the parent is still passed so the layout's params are resolved against it.
            return (RecyclerView.ViewHolder) viewHolderClass
                    .getConstructor(BookingFlowNewRecyclerAdapter.class, View.class)
                    .newInstance(adapter, LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false));

        } catch (InstantiationException e) {
            // Each reflection failure is only printed, and control falls through to the null
            // return below.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Wraps any exception thrown inside the holder's own constructor, such as one raised
            // while it looks up its views.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }


        // Reached only when one of the caught exceptions occurred.
        return null;
    }
}
