/*
 * Lists the payment cards registered with the app's PaymentManager, or shows a no-cards message in
 * place of the list when there are none. While the fragment is started, it listens for
 * PaymentManager events and reloads the adapter and visibility when the card set changes.
 */
package com.cyridor.app.base.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.GcmManager;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.managers.PaymentManager.PaymentManagerListener;
import com.cyridor.app.payment.listview.CardListAdapter;
import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

public class CardMenuFragment extends Fragment implements PaymentManagerListener {
	
	private CyriDorAppBase mApp;
	private PaymentManager mPaymentManager;
	private GcmManager mGcmManager;
	
	private TextView mNoCardsTextView;
	private ListView mRegisteredCards;
	private CardListAdapter listAdapter;
	private ArrayList<ClientCard> cardList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mApp = (CyriDorAppBase)getActivity().getApplication();
		mPaymentManager = mApp.getPaymentManager();
		mGcmManager = mApp.getGcmManager();
		// Inflated with a null parent, so layout parameters on the layout's root element are not
		// applied.
		View main = inflater.inflate(R.layout.fragment_payment_card_menu, null);
		
		initialize(main);
		
		return main;
	}
	
	public void initialize(View v) {
		mRegisteredCards = (ListView)v.findViewById(R.id.cardList);
		mNoCardsTextView = (TextView)v.findViewById(R.id.noCardsMessage);
		// The adapter is given the list the manager returns, and later reloads come from calling
		// listAdapter.reload() rather than from replacing this list.
		cardList = mPaymentManager.getRegisteredCards();
		
		Resources resources = getResources();
		
		listAdapter = new CardListAdapter(getActivity(), cardList, resources);
		listAdapter.setmApp(mApp);
		mRegisteredCards.setAdapter(listAdapter);
		
		// Sets visibility once here, so the view is correct before any PaymentManager event
		// arrives.
		refresh();
	}
	
	public void refresh() {
		// Asks the manager for its list again instead of using cardList, so the choice reflects
		// the manager's current cards.
		if( mPaymentManager.getRegisteredCards().isEmpty()) {
			mNoCardsTextView.setVisibility(View.VISIBLE);
			mRegisteredCards.setVisibility(View.GONE);
		} else {
			mNoCardsTextView.setVisibility(View.GONE);
			mRegisteredCards.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Subscribed from onStart to onStop, so events arrive only after onCreateView has built
		// listAdapter and the views.
		mApp.getPaymentManager().subscribe(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		mApp.getPaymentManager().unsubscribe(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// PaymentManagerListener
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void onPaymentManagerEvent(int eventType, Object data) {
		// Events 1, 3 and 11 (the cards loaded from the server) reload the adapter and then
		// refresh, so visibility matches the reloaded cards; event 4 only shows a toast, and other
		// event types are ignored.
		switch (eventType) {
			case 11:
			case 1:
				listAdapter.reload();
				refresh();
				break;
			case 3:
				listAdapter.reload();
				refresh();
				break;
			case 4:
				Toast.makeText(getActivity(), "Unsuccessful unregistration", Toast.LENGTH_LONG).show();
				break;
		}
	}
}
