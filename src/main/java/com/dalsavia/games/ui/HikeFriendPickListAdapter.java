/*
 * Adapter over the caller's list of HikeFriendsPickerDialog.HikeSocialUser wrappers, which hold
 * each friend's selection flag. getView binds a new or recycled row to the wrapper at its
 * position, showing the friend's avatar and marking selection with a background color. toggle
 * changes flags and redraws through notifyDataSetChanged. getSelectedUsers collects the selected
 * HikeUser objects in list order.
 */
package com.dalsavia.games.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.util.Utils;
import com.dalsavia.hike.internal.HikeSDKException;
import com.dalsavia.hike.model.HikeAvatar;
import com.dalsavia.hike.model.HikeUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the messaging-app friends picker: avatar and name, tapped to select or unselect. In
 * single-pick mode a new pick replaces the previous one; otherwise a positive
 * maxAllowableFriendsSelection caps how many can be selected.
 */
public class HikeFriendPickListAdapter extends BaseAdapter {

  /**
   * Parsed once at class load. Unselected rows get Color.TRANSPARENT instead.
   */
  private static final int SELECTED_COLOR = Color.parseColor("#bbdefb");

  private final Activity activity;
  private final List<HikeFriendsPickerDialog.HikeSocialUser> users;
  private final boolean isSinglePick;
  private final int maxAllowableFriendsSelection;

  public HikeFriendPickListAdapter(Activity activity,
      List<HikeFriendsPickerDialog.HikeSocialUser> users, boolean isSinglePick,
      int maxAllowableFriendsSelection) {
    this.activity = activity;
    // Held by reference, so selection changes are shared with the caller's list.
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
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(activity).inflate(
          Utils.getResourceIdByName(activity, "layout", "image_list_item"), parent, false);
    }
    HikeFriendsPickerDialog.HikeSocialUser user = users.get(position);
    ((TextView) convertView.findViewById(Utils.getResourceIdByName(activity, "id", "text1")))
        .setText(user.getFriend().getName());
    ImageView avatarView =
        (ImageView) convertView.findViewById(Utils.getResourceIdByName(activity, "id", "imageView1"));
    // The avatar falls back to the SDK's default when none is found or when the lookup throws
    // HikeSDKException.
    try {
      HikeAvatar avatar = user.getFriend().getAvatar(true);
      if (avatar != null) {
        // If the blob can't be decoded, BitmapFactory returns null and the view shows no image.
        avatarView.setImageBitmap(BitmapFactory.decodeByteArray(avatar.getAvatarBlob(), 0,
            avatar.getAvatarBlob().length));
      } else {
        avatarView.setImageDrawable(HikeAvatar.getDefaultAvatar(true));
      }
    } catch (HikeSDKException e) {
      avatarView.setImageDrawable(HikeAvatar.getDefaultAvatar(true));
    }
    // Set on every bind, since a recycled row keeps its previous background.
    convertView.setBackgroundColor(user.isSelected() ? SELECTED_COLOR : Color.TRANSPARENT);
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
    HikeFriendsPickerDialog.HikeSocialUser user = users.get(position);
    // Unselecting is always allowed, even when the cap is reached.
    if (user.isSelected()) {
      user.setSelected(false);
    } else if (isSinglePick) {
      // Clearing every flag first leaves exactly one friend selected.
      for (HikeFriendsPickerDialog.HikeSocialUser other : users) {
        other.setSelected(false);
      }
      user.setSelected(true);
    } else if (maxAllowableFriendsSelection > 0
        && getSelectedUsers().size() >= maxAllowableFriendsSelection) {
      // A cap of 0 or below means no limit. With a cap of 2 and 2 already selected, the tap shows
      // this toast and changes nothing.
      Toast.makeText(activity, "You can select up to " + maxAllowableFriendsSelection + " friends",
          Toast.LENGTH_SHORT).show();
      // Skips notifyDataSetChanged because no flag changed.
      return;
    } else {
      user.setSelected(true);
    }
    notifyDataSetChanged();
  }

  /**
   * Builds a fresh list on each call by scanning every wrapper.
   */
  public List<HikeUser> getSelectedUsers() {
    List<HikeUser> selected = new ArrayList<HikeUser>();
    for (HikeFriendsPickerDialog.HikeSocialUser user : users) {
      if (user.isSelected()) {
        selected.add(user.getFriend());
      }
    }
    return selected;
  }
}
