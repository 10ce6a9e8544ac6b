/*
 * Adapter over the caller's own list of FacebookSocialUser wrappers, which hold each friend's
 * selection flag. getView binds a new or recycled row to the wrapper at its position. toggle
 * changes flags and redraws through notifyDataSetChanged. getSelectedUsers reads the flags back as
 * SocialUser objects.
 */
package com.dalsavia.games.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.util.FacebookSocialUser;
import com.dalsavia.games.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the Facebook and Google+ friends picker: name and a check box (pictures are not
 * fetched, so the picker makes no outside calls); a tap selects
 * or unselects. In single-pick mode a new pick replaces the previous one; otherwise at most
 * maxAllowableFriendsSelection friends can be selected.
 */
public class FriendPickListAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<FacebookSocialUser> users;
	private final boolean isSinglePick;
	private final int maxAllowableFriendsSelection;

	public FriendPickListAdapter(Activity activity, List<FacebookSocialUser> users, boolean isSinglePick,
			int maxAllowableFriendsSelection) {
		this.activity = activity;
		// Kept by reference, not copied, so flags set here are visible to whoever passed the list.
		this.users = users;
		this.isSinglePick = isSinglePick;
		this.maxAllowableFriendsSelection = maxAllowableFriendsSelection;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					Utils.getResourceIdByName(activity, "layout", "friends_pick_item"), parent, false);
		}
		// Name and check box are set on every bind, since a recycled row still shows its previous
		// friend.
		FacebookSocialUser user = users.get(position);
		((TextView) convertView.findViewById(Utils.getResourceIdByName(activity, "id", "friends_name")))
				.setText(user.getFriend().getNickName());
		((CheckBox) convertView.findViewById(Utils.getResourceIdByName(activity, "id", "friends_checkbox")))
				.setChecked(user.isSelected());
		// A new listener on each bind captures this row's current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(position);
			}
		});
		return convertView;
	}

	private void toggle(int position) {
		FacebookSocialUser user = users.get(position);
		// Unselecting is always allowed, even at the cap.
		if (user.isSelected()) {
			user.setSelected(false);
		} else if (isSinglePick) {
			// Clearing every flag first leaves exactly one friend selected.
			for (FacebookSocialUser other : users) {
				other.setSelected(false);
			}
			user.setSelected(true);
		} else if (getSelectedUsers().size() >= maxAllowableFriendsSelection) {
			// The count comes from rescanning the whole list. With a cap of 3 and 3 selected, the
			// tap only shows this toast. A cap of 0 or below blocks every pick.
			Toast.makeText(activity, "You can select up to " + maxAllowableFriendsSelection + " friends",
					Toast.LENGTH_SHORT).show();
			// Returns before notifyDataSetChanged because no flag changed.
			return;
		} else {
			user.setSelected(true);
		}
		notifyDataSetChanged();
	}

	public List<SocialUser> getSelectedUsers() {
		List<SocialUser> selected = new ArrayList<SocialUser>();
		for (FacebookSocialUser user : users) {
			if (user.isSelected()) {
				selected.add(user.getFriend());
			}
		}
		return selected;
	}
}
