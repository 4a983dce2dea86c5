/*
 * Lists the posts of one social network as cards. Tapping a card publishes that post, or opens the
 * network's login if it is not logged in. The listener passed to the constructor receives the
 * network's events either way. setNetwork supplies the network whose posts fill the rows and
 * refreshes the list.
 */
package com.cyridor.app.base.dialog.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.social.event.SocialEventListener;
import com.cyridor.social.handler.SocialNetwork;
import com.cyridor.social.post.SocialPost;
import com.cyridor.taxisaintjean.app.R;

public class FacebookShareRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private SocialNetworkWrapper[] mNetworks = new SocialNetworkWrapper[0];
	SocialEventListener mListener;
	SocialNetwork mNetwork;

	private Context mContext;

	public FacebookShareRecyclerAdapter(SocialEventListener listener, Context context) {
		super();
		mListener = listener;
		this.mContext = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new SocialMessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_facebook_share, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		SocialMessageViewHolder holder = (SocialMessageViewHolder) viewHolder;

		// Each row is read straight from mNetwork's post list at bind time, and read again on
		// click using the position captured at bind.
		holder.mMessageTextView.setText(((SocialPost) mNetwork.getSocialPosts().get(position)).getName());
		holder.mCardBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login state is checked on every tap, so a tap before login opens the login, and
				// a later tap makes the post.
				if (mNetwork.isLoggedIn()) {
					mNetwork.makePost(mListener, (SocialPost) mNetwork.getSocialPosts().get(position));
				} else {
					mNetwork.openLogin(mListener);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// Reports zero rows until setNetwork supplies a network, so onBindViewHolder never runs
		// while mNetwork is null.
		return mNetwork != null ? mNetwork.getSocialPosts().size() : 0;
	}

	public void setNetwork(SocialNetwork network) {
		this.mNetwork = network;
		notifyDataSetChanged();
	}

	public class SocialMessageViewHolder extends RecyclerView.ViewHolder {
		protected TextView mMessageTextView;
		protected CardView mCardBackground;

		public SocialMessageViewHolder(View view) {
			super(view);
			mMessageTextView = (TextView) view.findViewById(R.id.view_social_network_share_frame_message);
			mCardBackground = (CardView) view.findViewById(R.id.view_social_network_share_card_background);
		}
	}

	public class SocialNetworkWrapper {
		public SocialNetwork mNetwork;

		public SocialNetworkWrapper(SocialNetwork network) {
			this.mNetwork = network;
		}
	}
}
