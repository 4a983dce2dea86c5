/*
 * Lets the user pick a service provider for a booking from the list held by the app's provider
 * manager. initialize wires the views, registers this fragment with the provider and booker
 * managers, and calls refresh. Every list update or status change calls refresh again, which
 * filters the list, passes it to the adapter, and then uses updateOverlays to show a spinner, an
 * info card or an empty card. A tap records the provider id, and the OK button writes it to the
 * booking manager before dismissing. onDestroy removes both listeners.
 */
package com.cyridor.app.base.dialog;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.fragment.adapter.CompanyRecyclerAdapter;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.app.managers.ProviderManager;
import com.cyridor.app.managers.ProviderManager$ProviderList;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.app.managers.ProviderManager$ProviderListener;
import com.cyridor.common.data.rideback.RidebackJob;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class BookingFlowCompanyDialogFragment
        extends BookingDialogFragment
        implements CompanyRecyclerAdapter.ClickListener, BookerManager.Listener, ProviderManager$ProviderListener {


  private RecyclerView mProviderRecyclerView;
  private CompanyRecyclerAdapter mProviderListAdapter;

  private Button mOkButton;
  private ProgressBar mProgressBar;
  private CardView mInfoLayout;

  private CardView mNoCompaniesLayout;
  private Button mCloseButton;

  private TextView mNoProvidersText;
  private TextView mNoProvidersRebrandingText;

  /**
   * onItemSelected resets all three before recording a choice; 0 or null means nothing is chosen.
   */
  long mProviderId = 0;
  long mSharedJobId = 0;
  RidebackJob mRidebackJob = null;

  /**
   * Both flags are recomputed on each refresh. Booking means some listed provider has a nonzero
   * dispatch id. Phone means some provider has a non-empty number.
   */
  boolean mPhoneAvailable = false;
  boolean mBookingAvailable = false;

  CyriDorAppBase mApp;



  public static BookingFlowCompanyDialogFragment newInstance() {
    return new BookingFlowCompanyDialogFragment();
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.dialog_booking_company, null);
    initialize(savedInstanceState, rootView);
    return rootView;
  }

  public void initialize(Bundle savedInstanceState, View rootView) {
    // Without an attached activity there is no application to get the managers from, so nothing is
    // set up.
    if(this.getActivity() == null) {
      return;
    }

    // An exception while wiring views is only printed; the listener registration and refresh after
    // this block still run.
    try {
      mApp = (CyriDorAppBase) getActivity().getApplication();

      // Initialize recycler adapter - list of companies
      mProviderRecyclerView = (RecyclerView) rootView.findViewById(R.id.dialog_booking_company_recyclerview);

      RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
      mProviderRecyclerView.setLayoutManager(layoutManager);
      mProviderRecyclerView.setItemAnimator(new FadeInAnimator());
      mProviderRecyclerView.setHasFixedSize(false);

      mProviderListAdapter = new CompanyRecyclerAdapter(mApp, this);
      mProviderRecyclerView.setAdapter(mProviderListAdapter);

      // Add empty view when no company found in the list
      mInfoLayout = (CardView) rootView.findViewById(R.id.dialog_booking_company_info_layout);
      mNoCompaniesLayout = (CardView) rootView.findViewById(R.id.dialog_booking_company_no_companies_layout);
      mNoProvidersText = (TextView) rootView.findViewById(R.id.no_providers);
      mNoProvidersRebrandingText = (TextView) rootView.findViewById(R.id.no_providers_rebranding);

      // Setup dialog button(s) - Ok button which stores the selected provider
      mOkButton = (Button) rootView.findViewById(R.id.dialog_booking_extra_dialog);
      mOkButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Only a chosen provider id is stored. The shared-job and rideback branches both store
          // 0, and with nothing chosen the booking manager is left unchanged before the dialog
          // closes.
          if (mProviderId!=0L) {
            mApp.getBookingManager().setProviderId(mProviderId);
          } else if (mSharedJobId!=0L) {
            mApp.getBookingManager().setProviderId(0L);
          } else if (mRidebackJob != null) {
            mApp.getBookingManager().setProviderId(0L);
          }

          dismiss();
        }
      });

      mProgressBar = (ProgressBar) rootView.findViewById(R.id.dialog_booking_company_progressbar);
      int accent_color = 0x44444444;
      mProgressBar.getIndeterminateDrawable().setColorFilter(accent_color,
              android.graphics.PorterDuff.Mode.MULTIPLY);

      mCloseButton = (Button) rootView.findViewById(R.id.booking_flow_when_dialog_close);
      mCloseButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Registration happens after the views exist, because these callbacks call refresh, which uses
    // them. The matching removals are in onDestroy.
    mApp.getProviderManager().addProviderListener(this);
    mApp.getBookerManager().addExistingJobListener(this);

    // The spinner shows at once; updateOverlays at the end of refresh hides it again unless the
    // status is still 1.
    mProgressBar.setVisibility(View.VISIBLE);
    refresh();
  }

  public void refresh() {
    try {
      // When a splash is due, refresh stops here and the adapter keeps its previous items.
      if (trySplashLaunch()) {
        return;
      }

      if (mProviderListAdapter == null) {
        return;
      }

      // Only a ready list (status 0) is shown
      List<ProviderManager$ProviderListItem> items = mApp.getProviderManager().getProviderList().getItems();
      // Any status other than 0 is treated as an empty list, so the adapter is cleared while
      // loading or while the info card is shown.
      if (mApp.getProviderManager().getProviderList().getStatus() != 0) {
        items = new ArrayList<>();
      }

      // Check if there is any booking available
      mBookingAvailable = false;
      mPhoneAvailable = false;
      // Example: provider A has dispatch id 5 and no number, and provider B has dispatch id 0 and
      // a number. Both flags become true, and the booking branch below keeps only A.
      for (ProviderManager$ProviderListItem item : items) {
        if (item.mProvider.mDispatchId != 0) {
          mBookingAvailable = true;
        }
        if (item.mProvider.mNumber != null && !item.mProvider.mNumber.isEmpty()) {
          mPhoneAvailable = true;
        }
      }

      if (mBookingAvailable) {
        // Providers available with booking - show only those
        List<ProviderManager$ProviderListItem> filtered = new ArrayList<>();
        for (ProviderManager$ProviderListItem item : items) {
          if (item.mProvider.mDispatchId != 0) {
            // A branded build keeps only providers whose dispatch id equals brandedCompanyId. If
            // brandedProviderIdx is above 0, the provider index must also match; 0 or below
            // accepts any provider of that company.
            if (CyriDorAppSettings.isBranded) {
              if (item.mProvider.mDispatchId == CyriDorAppSettings.brandedCompanyId && (CyriDorAppSettings.brandedProviderIdx <= 0 || item.mProvider.mIdx == CyriDorAppSettings.brandedProviderIdx)) {
                filtered.add(item);
              }
            } else {
              filtered.add(item);
            }
          }
        }
        items = filtered;
      } else if (mPhoneAvailable) {
        // Providers only have phone available - show only those
        List<ProviderManager$ProviderListItem> filtered = new ArrayList<>();
        // This branch runs only when no provider has a nonzero dispatch id. The branded check
        // still compares dispatch id with brandedCompanyId, so a branded build keeps providers
        // here only if brandedCompanyId is 0.
        for (ProviderManager$ProviderListItem item : items) {
          if (item.mProvider.mNumber != null && !item.mProvider.mNumber.isEmpty()) {
            if (CyriDorAppSettings.isBranded) {
              if (item.mProvider.mDispatchId == CyriDorAppSettings.brandedCompanyId && (CyriDorAppSettings.brandedProviderIdx <= 0 || item.mProvider.mIdx == CyriDorAppSettings.brandedProviderIdx)) {
                filtered.add(item);
              }
            } else {
              filtered.add(item);
            }
          }
        }
        items = filtered;
      }

      // When neither flag is set, the items reach the adapter unfiltered and the branded check is
      // not applied.
      mProviderListAdapter.setProviders(items, mApp.getProviderManager().getProviderList().getReferenceTime());

      // Overlays are updated after the adapter, because the empty card depends on the adapter's
      // new item count.
      updateOverlays();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mApp.getProviderManager().removeProviderListener(this);
    mApp.getBookerManager().removeExistingJobListener(this);
  }

  @Override
  public void onProvidersListUpdated(ProviderManager$ProviderList list) {
    /* Update list */
    refresh();
  }

  /**
   * Returns true when the manager allows a splash and the list's splash index is not -1. In that
   * case blockSplash(600L) is called before returning.
   */
  private boolean trySplashLaunch() {
    boolean bsplash = mApp.getProviderManager().canSplash() && mApp.getProviderManager().getProviderList().getSplashIndex() != -1;
    if (bsplash) {
      mApp.getProviderManager().blockSplash(600L);
    }
    return bsplash;
  }

  @Override
  public void onListStatusUpdate(int status) {
    /* Update list */
    refresh();
  }

  private void updateOverlays() {

    // All three overlays are hidden first, so afterwards at most one is visible. A ready list with
    // items shows none.
    int status = mApp.getProviderManager().getProviderList().getStatus();

    mProgressBar.setVisibility(View.GONE);
    mInfoLayout.setVisibility(View.GONE);
    mNoCompaniesLayout.setVisibility(View.GONE);

    // Status 1: loading, 2: info overlay, 0: ready
    if (status == 1) {
      mProgressBar.setVisibility(View.VISIBLE);
    } else if (status == 2) {
      mInfoLayout.setVisibility(View.VISIBLE);
    } else if (status == 0 && mProviderListAdapter != null && mProviderListAdapter.getItemCount() == 0) {
      // The empty card appears only when the list is ready and the filtered adapter has no items.
      // Branded builds show the rebranding text in place of the plain text.
      mNoCompaniesLayout.setVisibility(View.VISIBLE);
      if (CyriDorAppSettings.isBranded) {
        mNoProvidersRebrandingText.setVisibility(View.VISIBLE);
      } else {
        mNoProvidersRebrandingText.setVisibility(View.GONE);
      }
      if (CyriDorAppSettings.isBranded) {
        mNoProvidersText.setVisibility(View.GONE);
      } else {
        mNoProvidersText.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Ignored; only list and status updates change this dialog.
   */
  @Override
  public void onStoredProviderUpdate() {
  }


  @Override
  public void onItemSelected(int pos) {

    // The previous choice is cleared before the type check, so tapping a row that is not a
    // ProviderListItem leaves nothing selected.
    Object item =  mProviderListAdapter.getItemAtPosition(pos);
    mProviderId = 0;
    mSharedJobId = 0;
    mRidebackJob = null;

    if (item instanceof ProviderManager$ProviderListItem) {
      mProviderId = ((ProviderManager$ProviderListItem)item).mProvider.mId;
    }

    return;
  }

  @Override
  public void onCallPhone(String phone) {
    String number = "tel:" + phone;
    // ACTION_CALL dials straight away and needs the CALL_PHONE permission; without it
    // startActivity throws SecurityException.
    Intent intent = new Intent(Intent.ACTION_CALL);
    intent.setData(Uri.parse(number));
    startActivity(intent);
  }

  /**
   * Always allows the flow to go on.
   */
  public boolean canContinue() {
    return true;
  }


}
