/*
 * A test screen that runs calls against the Hike SDK from a list of labelled actions and shows
 * each result on the same screen. onCreate initializes the SDK and shows the labels through
 * homeAdapter, and homeAdapterClickListener picks the SDK call from the tapped position. Calls
 * that return users put a one-off BaseAdapter on listView1, remove the click listener and set
 * isOnHome to false. onBackPressed uses that flag to put homeAdapter and the listener back. When
 * the activity stops, HikeSDK.onStop is called after the platform's own onStop.
 */
package com.dalsavia.hike.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.hike.delegates.HikeListener;
import com.dalsavia.hike.hikesdk.R;
import com.dalsavia.hike.internal.HikeSDKException;
import com.dalsavia.hike.model.HikeAvatar;
import com.dalsavia.hike.model.HikeMessage;
import com.dalsavia.hike.model.HikeUser;
import com.dalsavia.hike.sdk.HikeSDK;
import com.dalsavia.hike.sdk.HikeUserFilter;
import com.dalsavia.hike.ui.HikeSDKInstallActivity;
import com.dalsavia.hike.utils.HikeSDKSharedPref;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Rows are inflated with a null parent throughout the adapters below, which the InflateParams lint
 * check would flag, so the check is turned off for the whole class.
 */
@SuppressLint("InflateParams")
public class MainActivity extends Activity
{
	/**
	 * Shows either the home action list or the current result list, depending on which adapter was
	 * set last.
	 */
	private ListView listView1;
	/**
	 * Kept as a field so onBackPressed can put back this same adapter instance instead of building
	 * the home list again.
	 */
	ArrayAdapter<String> homeAdapter;

	/**
	 * The order of these labels is the contract with the switch in homeAdapterClickListener: index
	 * equals case number, so "sendMessage()" at index 11 runs case 11. Inserting or reordering a
	 * label without moving its case makes taps run the wrong call.
	 */
	String[] listItems = { "getHikeUsers() - ALL", "getHikeUsers() - FAV",
			"getHikeUsers() - ONHIKE", "getHikeUsers() - NOTONHIKE",
			"getAvatar() - ROUND", "getAvatar() - NORMAL", "isHikeAppInstalled()",
			"openHikePlayStore()", "getCurrentUserInfo()",
			"getCurrentUserInfo - ROUNDED avatar",
			"getCurrentUserInfo - NORMAL avatar", "sendMessage()",
			"authenticate()", "clearAuth()", "launchInstallScreen()" };

	/**
	 * Builds the home list and sets up the SDK before the user can tap anything, because every
	 * click branch calls into HikeSDK.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Logging is configured before initialize so that initialization is logged at the same
		// level.
		HikeSDK.setLogLevel(3);
		HikeSDK.initialize(getApplicationContext(),
				"YOUR_APP_ID");
		listView1 = (ListView) findViewById(R.id.listView1);
		// The plain platform row layout is enough here because each home row is one string from
		// listItems.
		homeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, listItems);
		listView1.setAdapter(homeAdapter);
		// Attaching the listener last means taps are only handled once the adapter holds the home
		// labels.
		listView1.setOnItemClickListener(homeAdapterClickListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	/**
	 * Returning true makes the inflated menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The settings item is consumed with no action, and every other item id goes to the platform's
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Held in a field so onBackPressed can attach the same listener again after a result list
	 * removed it.
	 */
	AdapterView.OnItemClickListener homeAdapterClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Only position is used. Positions outside 0 to 14 match no case and do nothing.
			switch (position)
			{
			// Fetches all users. A HikeSDKException thrown at call time is only printed here,
			// while an async failure comes back through onFailure.
			case 0:
				try
				{
					HikeSDK.getHikeUsers(HikeUserFilter.FILTER_ALL,
							new HikeListener<ArrayList<HikeUser>>()
							{
								@Override
								public void onSuccess(int requestID,
										final ArrayList<HikeUser> users)
								{
									// The flag is set before the adapter is swapped so that a back
									// press at any later point restores the home list.
									isOnHome = false;
									// Without this, tapping a contact row would run the home
									// switch with a contact position, for example row 3 would
									// start the NOTONHIKE fetch.
									listView1.setOnItemClickListener(null);
									Toast.makeText(
											MainActivity.this,
											"fetched " + users.size()
													+ " contacts",
											Toast.LENGTH_SHORT).show();
									// The anonymous adapter holds on to the final users list.
									// getCount returns its size, so an empty result shows an empty
									// list after the toast.
									listView1.setAdapter(new BaseAdapter()
									{

										@Override
										public View getView(int position,
												View convertView,
												ViewGroup parent)
										{
											// A recycled row is reused as it is, and a new one is
											// inflated only when the ListView has none to offer.
											if (convertView == null)
											{
												convertView = LayoutInflater
														.from(MainActivity.this
																.getApplicationContext())
														.inflate(
																R.layout.simple_list_item,
																null);
											}
											TextView textView = (TextView) convertView
													.findViewById(R.id.text1);
											// Row text is built from position, id and name, for
											// example position 2 with id "a1" and name "Ann" gives
											// "2- { a1 - Ann }".
											textView.setText(position
													+ "- { "
													+ users.get(position)
															.getId()
													+ " - "
													+ users.get(position)
															.getName() + " }");
											return convertView;
										}

										@Override
										public long getItemId(int position)
										{
											// Nothing in this activity reads item ids or items,
											// and result rows have no click listener, so fixed
											// values are enough.
											return 0;
										}

										@Override
										public Object getItem(int position)
										{
											return null;
										}

										@Override
										public int getCount()
										{
											return users.size();
										}
									});
								}

								@Override
								public void onFailure(int requestID,
										Exception ex)
								{
									// The async failure is logged and shown as a toast built from
									// the exception's string form.
									System.out.println("failed");
									Toast.makeText(MainActivity.this,
											"operation failed - " + ex,
											Toast.LENGTH_SHORT).show();
								}
							});
				}
				catch (HikeSDKException e)
				{
					e.printStackTrace();
				}
				break;
			// Fetches favourites. Unlike case 0, an async failure is only printed, while a
			// HikeSDKException thrown at call time is shown as a toast.
			case 1:
				try
				{
					HikeSDK.getHikeUsers(HikeUserFilter.FILTER_IS_FAVOURITE,
							new HikeListener<ArrayList<HikeUser>>()
							{
								@Override
								public void onSuccess(int requestID,
										final ArrayList<HikeUser> users)
								{
									Toast.makeText(
											MainActivity.this,
											"fetched " + users.size()
													+ " contacts",
											Toast.LENGTH_SHORT).show();
									System.out.println("case 1 success");
									isOnHome = false;
									listView1.setOnItemClickListener(null);
									listView1.setAdapter(new BaseAdapter()
									{

										@Override
										public View getView(int position,
												View convertView,
												ViewGroup parent)
										{
											if (convertView == null)
											{
												convertView = LayoutInflater
														.from(MainActivity.this
																.getApplicationContext())
														.inflate(
																R.layout.simple_list_item,
																null);
											}
											TextView textView = (TextView) convertView
													.findViewById(R.id.text1);
											textView.setText(position
													+ "- { "
													+ users.get(position)
															.getId()
													+ " - "
													+ users.get(position)
															.getName() + " }");
											return convertView;
										}

										@Override
										public long getItemId(int position)
										{
											return 0;
										}

										@Override
										public Object getItem(int position)
										{
											return null;
										}

										@Override
										public int getCount()
										{
											return users.size();
										}
									});
								}

								@Override
								public void onFailure(int requestID,
										Exception ex)
								{
									System.out.println("case 1 failed");
									System.out.println("failed");
								}
							});
				}
				catch (HikeSDKException e)
				{
					e.printStackTrace();
					Toast.makeText(MainActivity.this,
							"operation failed - " + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Fetches users who are on Hike. Async failure only prints, and a call-time exception
			// is shown as a toast.
			case 2:
				try
				{
					HikeSDK.getHikeUsers(HikeUserFilter.FILTER_ON_HIKE,
							new HikeListener<ArrayList<HikeUser>>()
							{

								@Override
								public void onSuccess(int requestID,
										final ArrayList<HikeUser> users)
								{
									Toast.makeText(
											MainActivity.this,
											"fetched " + users.size()
													+ " contacts",
											Toast.LENGTH_SHORT).show();
									System.out.println("case 2 success");
									isOnHome = false;
									listView1.setOnItemClickListener(null);
									listView1.setAdapter(new BaseAdapter()
									{

										@Override
										public View getView(int position,
												View convertView,
												ViewGroup parent)
										{
											if (convertView == null)
											{
												convertView = LayoutInflater
														.from(MainActivity.this
																.getApplicationContext())
														.inflate(
																R.layout.simple_list_item,
																null);
											}
											TextView textView = (TextView) convertView
													.findViewById(R.id.text1);
											textView.setText(position
													+ "- { "
													+ users.get(position)
															.getId()
													+ " - "
													+ users.get(position)
															.getName() + " }");
											return convertView;
										}

										@Override
										public long getItemId(int position)
										{
											return 0;
										}

										@Override
										public Object getItem(int position)
										{
											return null;
										}

										@Override
										public int getCount()
										{
											return users.size();
										}
									});
								}

								@Override
								public void onFailure(int requestID,
										Exception ex)
								{
									System.out.println("case 2 failed");
								}
							});
				}
				catch (HikeSDKException e)
				{
					e.printStackTrace();
					Toast.makeText(MainActivity.this,
							"operation failed - " + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Fetches users not on Hike, with the same error handling as case 2.
			case 3:
				try
				{
					HikeSDK.getHikeUsers(HikeUserFilter.FILTER_NOT_ON_HIKE,
							new HikeListener<ArrayList<HikeUser>>()
							{

								@Override
								public void onSuccess(int requestID,
										final ArrayList<HikeUser> users)
								{
									Toast.makeText(
											MainActivity.this,
											"fetched " + users.size()
													+ " contacts",
											Toast.LENGTH_SHORT).show();
									System.out.println("case 3 success");
									isOnHome = false;
									listView1.setOnItemClickListener(null);
									listView1.setAdapter(new BaseAdapter()
									{

										@Override
										public View getView(int position,
												View convertView,
												ViewGroup parent)
										{
											if (convertView == null)
											{
												convertView = LayoutInflater
														.from(MainActivity.this
																.getApplicationContext())
														.inflate(
																R.layout.simple_list_item,
																null);
											}
											TextView textView = (TextView) convertView
													.findViewById(R.id.text1);
											textView.setText(position
													+ "- { "
													+ users.get(position)
															.getId()
													+ " - "
													+ users.get(position)
															.getName() + " }");
											return convertView;
										}

										@Override
										public long getItemId(int position)
										{
											return 0;
										}

										@Override
										public Object getItem(int position)
										{
											return null;
										}

										@Override
										public int getCount()
										{
											return users.size();
										}
									});
								}

								@Override
								public void onFailure(int requestID,
										Exception ex)
								{
									System.out.println("case 3 failed");
								}
							});
				}
				catch (HikeSDKException e)
				{
					e.printStackTrace();
					Toast.makeText(MainActivity.this,
							"operation failed - " + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				break;

			// Lists users who are on Hike with a round avatar next to each name, using the row
			// layout that has an image view.
			case 4:
				try
				{
					HikeSDK.getHikeUsers(HikeUserFilter.FILTER_ON_HIKE,
							new HikeListener<ArrayList<HikeUser>>()
							{

								@Override
								public void onSuccess(int requestID,
										final ArrayList<HikeUser> users)
								{
									Toast.makeText(
											MainActivity.this,
											"fetched " + users.size()
													+ " contacts",
											Toast.LENGTH_SHORT).show();
									System.out.println("case 4 success");
									isOnHome = false;
									listView1.setOnItemClickListener(null);
									listView1.setAdapter(new BaseAdapter()
									{

										@Override
										public View getView(int position,
												View convertView,
												ViewGroup parent)
										{
											if (convertView == null)
											{
												convertView = LayoutInflater
														.from(MainActivity.this
																.getApplicationContext())
														.inflate(
																R.layout.image_list_item,
																null);
											}
											TextView textView = (TextView) convertView
													.findViewById(R.id.text1);
											textView.setText(position
													+ "- { "
													+ users.get(position)
															.getId()
													+ " - "
													+ users.get(position)
															.getName() + " }");
											try
											{
												// The avatar is requested again every time a row is
												// bound, so scrolling repeats the lookup and the
												// decode below.
												HikeAvatar avatar = users.get(
														position).getAvatar(
														true);
												ImageView iv = (ImageView) convertView
														.findViewById(R.id.imageView1);
												// A missing avatar gets the round default image.
												// This also replaces any image left on a recycled
												// row by an earlier user.
												if (avatar != null)
												{
													// The whole avatar blob, from offset 0 to its
													// length, is decoded into a bitmap and wrapped with
													// the app's resources so it scales for screen
													// density.
													BitmapDrawable bd = new BitmapDrawable(
															getApplicationContext()
																	.getResources(),
															BitmapFactory
																	.decodeByteArray(
																			avatar.getAvatarBlob(),
																			0,
																			avatar.getAvatarBlob().length));
													iv.setImageDrawable(bd);
												}
												else
												{
													iv.setImageDrawable(HikeAvatar
															.getDefaultAvatar(true));
												}
											}
											catch (HikeSDKException e)
											{
												e.printStackTrace();
											}
											return convertView;
										}

										@Override
										public long getItemId(int position)
										{
											return 0;
										}

										@Override
										public Object getItem(int position)
										{
											return null;
										}

										@Override
										public int getCount()
										{
											return users.size();
										}
									});
								}

								@Override
								public void onFailure(int requestID,
										Exception ex)
								{
									System.out.println("case 4 failed");
									Toast.makeText(MainActivity.this,
											"operation failed - " + ex,
											Toast.LENGTH_SHORT).show();
								}
							});
				}
				catch (HikeSDKException e)
				{
					e.printStackTrace();
				}
				break;
			// Same as case 4 but with the non-round avatar, which the avatar object turns into a
			// drawable itself instead of being decoded here.
			case 5:
				try
				{
					HikeSDK.getHikeUsers(HikeUserFilter.FILTER_ON_HIKE,
							new HikeListener<ArrayList<HikeUser>>()
							{

								@Override
								public void onSuccess(int requestID,
										final ArrayList<HikeUser> users)
								{
									Toast.makeText(
											MainActivity.this,
											"fetched " + users.size()
													+ " contacts",
											Toast.LENGTH_SHORT).show();
									System.out.println("case 5 success");
									isOnHome = false;
									listView1.setOnItemClickListener(null);
									listView1.setAdapter(new BaseAdapter()
									{

										@Override
										public View getView(int position,
												View convertView,
												ViewGroup parent)
										{
											if (convertView == null)
											{
												convertView = LayoutInflater
														.from(MainActivity.this
																.getApplicationContext())
														.inflate(
																R.layout.image_list_item,
																null);
											}
											TextView textView = (TextView) convertView
													.findViewById(R.id.text1);
											textView.setText(position
													+ "- { "
													+ users.get(position)
															.getId()
													+ " - "
													+ users.get(position)
															.getName() + " }");
											try
											{
												HikeAvatar avatar = users.get(
														position).getAvatar(
														false);
												ImageView iv = (ImageView) convertView
														.findViewById(R.id.imageView1);
												if (avatar != null)
												{
													iv.setImageDrawable(avatar
															.getAsBitmapDrawable());
												}
												else
												{
													// The non-round default fills rows without an
													// avatar, so recycled rows never keep someone else's
													// picture.
													iv.setImageDrawable(HikeAvatar
															.getDefaultAvatar(false));
												}
											}
											catch (HikeSDKException e)
											{
												e.printStackTrace();
											}
											return convertView;
										}

										@Override
										public long getItemId(int position)
										{
											return 0;
										}

										@Override
										public Object getItem(int position)
										{
											return null;
										}

										@Override
										public int getCount()
										{
											return users.size();
										}
									});
								}

								@Override
								public void onFailure(int requestID,
										Exception ex)
								{
									System.out.println("case 5 failed");
									// This toast carries no exception detail, unlike the case 4
									// failure toast.
									Toast.makeText(MainActivity.this,
											"operation failed - ",
											Toast.LENGTH_SHORT).show();
								}
							});
				}
				catch (HikeSDKException e)
				{
					e.printStackTrace();
				}
				break;
			// A synchronous check that reports through a toast and leaves the home list in place.
			case 6:
				Toast.makeText(MainActivity.this,
						HikeSDK.isHikeAppInstalled() ? "is installed"
								: "is not installed", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				try
				{
					// A HikeSDKException here is printed and also shown as a toast with its
					// message.
					HikeSDK.openHikeAppPlayStore();
				}
				catch (HikeSDKException e)
				{
					e.printStackTrace();
					Toast.makeText(MainActivity.this,
							"operation failed - " + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Fetches the signed-in user and shows that user as the only row.
			case 8:
				try
				{
					HikeSDK.getCurrentHikeUser(new HikeListener<HikeUser>()
					{

						@Override
						public void onSuccess(int requestID,
								final HikeUser hikeUser)
						{
							// The count in the toast is the constant 1, because only one user is
							// returned.
							Toast.makeText(MainActivity.this,
									"fetched " + 1 + " contacts",
									Toast.LENGTH_SHORT).show();
							isOnHome = false;
							listView1.setOnItemClickListener(null);
							listView1.setAdapter(new BaseAdapter()
							{

								@Override
								public View getView(int position,
										View convertView, ViewGroup parent)
								{
									if (convertView == null)
									{
										convertView = LayoutInflater
												.from(MainActivity.this
														.getApplicationContext())
												.inflate(
														R.layout.simple_list_item,
														null);
									}
									TextView textView = (TextView) convertView
											.findViewById(R.id.text1);
									textView.setText(position + "- { "
											+ hikeUser.getId() + " - "
											+ hikeUser.getName() + " }");
									return convertView;
								}

								@Override
								public long getItemId(int position)
								{
									return 0;
								}

								@Override
								public Object getItem(int position)
								{
									return null;
								}

								@Override
								public int getCount()
								{
									// With a count of 1, getView only ever gets position 0, so the
									// row reads "0- { id - name }".
									return 1;
								}
							});
						}

						@Override
						public void onFailure(int requestID, Exception ex)
						{
							Toast.makeText(MainActivity.this,
									"operation failed - " + ex,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				catch (HikeSDKException e)
				{
					e.printStackTrace();
					Toast.makeText(MainActivity.this,
							"operation failed - " + e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Same single-user list as case 8, with the round avatar in the image layout.
			case 9:
				try
				{
					HikeSDK.getCurrentHikeUser(new HikeListener<HikeUser>()
					{

						@Override
						public void onSuccess(int requestID,
								final HikeUser hikeUser)
						{
							Toast.makeText(MainActivity.this,
									"fetched " + 1 + " contacts",
									Toast.LENGTH_SHORT).show();
							isOnHome = false;
							listView1.setOnItemClickListener(null);
							listView1.setAdapter(new BaseAdapter()
							{

								@Override
								public View getView(int position,
										View convertView, ViewGroup parent)
								{
									if (convertView == null)
									{
										convertView = LayoutInflater
												.from(MainActivity.this
														.getApplicationContext())
												.inflate(
														R.layout.image_list_item,
														null);
									}
									TextView textView = (TextView) convertView
											.findViewById(R.id.text1);
									textView.setText(position + "- { "
											+ hikeUser.getId() + " - "
											+ hikeUser.getName() + " }");
									try
									{
										// The image view is only set when an avatar comes back.
										// With no avatar, the row shows whatever image the layout
										// or the recycled row already had.
										HikeAvatar avatar = hikeUser.getAvatar(true);
										if (avatar != null)
										{
											BitmapDrawable bd = new BitmapDrawable(
													getApplicationContext()
															.getResources(),
													BitmapFactory
															.decodeByteArray(
																	avatar.getAvatarBlob(),
																	0,
																	avatar.getAvatarBlob().length));
											ImageView iv = (ImageView) convertView
													.findViewById(R.id.imageView1);
											iv.setImageDrawable(bd);
										}
									}
									catch (HikeSDKException e)
									{
										e.printStackTrace();
									}
									return convertView;
								}

								@Override
								public long getItemId(int position)
								{
									return 0;
								}

								@Override
								public Object getItem(int position)
								{
									return null;
								}

								@Override
								public int getCount()
								{
									return 1;
								}
							});
						}

						@Override
						public void onFailure(int requestID, Exception ex)
						{
							Toast.makeText(MainActivity.this,
									"operation failed - " + ex,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				catch (HikeSDKException e)
				{
					e.printStackTrace();
				}
				break;
			// Same as case 9 but asks for the non-round avatar, with the same decode path and the
			// same no-avatar behaviour.
			case 10:
				try
				{
					HikeSDK.getCurrentHikeUser(new HikeListener<HikeUser>()
					{

						@Override
						public void onSuccess(int requestID,
								final HikeUser hikeUser)
						{
							Toast.makeText(MainActivity.this,
									"fetched " + 1 + " contacts",
									Toast.LENGTH_SHORT).show();
							isOnHome = false;
							listView1.setOnItemClickListener(null);
							listView1.setAdapter(new BaseAdapter()
							{

								@Override
								public View getView(int position,
										View convertView, ViewGroup parent)
								{
									if (convertView == null)
									{
										convertView = LayoutInflater
												.from(MainActivity.this
														.getApplicationContext())
												.inflate(
														R.layout.image_list_item,
														null);
									}
									TextView textView = (TextView) convertView
											.findViewById(R.id.text1);
									textView.setText(position + "- { "
											+ hikeUser.getId() + " - "
											+ hikeUser.getName() + " }");
									try
									{
										HikeAvatar avatar = hikeUser.getAvatar(false);
										if (avatar != null)
										{
											BitmapDrawable bd = new BitmapDrawable(
													getApplicationContext()
															.getResources(),
													BitmapFactory
															.decodeByteArray(
																	avatar.getAvatarBlob(),
																	0,
																	avatar.getAvatarBlob().length));
											ImageView iv = (ImageView) convertView
													.findViewById(R.id.imageView1);
											iv.setImageDrawable(bd);
										}
									}
									catch (HikeSDKException e)
									{
										e.printStackTrace();
									}
									return convertView;
								}

								@Override
								public long getItemId(int position)
								{
									return 0;
								}

								@Override
								public Object getItem(int position)
								{
									return null;
								}

								@Override
								public int getCount()
								{
									return 1;
								}
							});
						}

						@Override
						public void onFailure(int requestID, Exception ex)
						{
							Toast.makeText(MainActivity.this,
									"operation failed - " + ex,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
				catch (HikeSDKException e)
				{
					e.printStackTrace();
				}
				break;
			// Asks for a recipient id in a dialog, then builds and sends a sample message when OK
			// is pressed. The home list stays in place.
			case 11:
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						MainActivity.this);
				// Declared final so the OK handler can read the text that is in the field at the
				// moment OK is pressed.
				final EditText input = new EditText(MainActivity.this);
				// The text field fills the dialog's content area.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				input.setLayoutParams(lp);
				alertDialog.setView(input);
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{

								try
								{
									HikeMessage message = new HikeMessage();

									// This intent, with two string extras, is the action attached
									// to the message's custom button.
									Intent intent = new Intent(
											"com.company.app");
									Bundle b = new Bundle();
									b.putString("data1", "tt");
									b.putString("data2", "ttx");
									intent.putExtras(b);

									// The thumbnail comes from the SDK icon resource: decoded,
									// compressed as JPEG at quality 100 into memory, then Base64
									// encoded. With Base64.DEFAULT the encoded string contains
									// line breaks.
									Bitmap bitmap = BitmapFactory
											.decodeResource(MainActivity.this
													.getResources(),
													R.drawable.hike_sdk_icon);
									ByteArrayOutputStream bao = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.JPEG,
											100, bao);
									String imageString64 = Base64
											.encodeToString(bao.toByteArray(),
													Base64.DEFAULT);

									// The builder chain sets the content and the recipient and
									// ends with build(), so getMessageData below reads the built
									// message.
									message.setTitle("title")
											.setDescription("description")
											.setLayoutType(1)
											.setButton(
													"This is a custom button",
													intent)
											.setRecepientHikeId(
													input.getText().toString())
											.setNotificationText(
													"Dadi vs Jelly sent you 3 coins")
											.setThumbnail(imageString64,
													Bitmap.CompressFormat.PNG)
											.build();

									System.out.println("message.getMessageData()- "
											+ message.getMessageData());

									// sendMessage reports in two ways: onSuccess carries a flag
									// for whether the message went out, and onFailure covers
									// errors, which are only logged here.
									HikeSDK.sendMessage(message,
											new HikeListener<Boolean>()
											{

												@Override
												public void onSuccess(
														int requestID,
														Boolean sent)
												{
													if (sent)
													{
														System.out
																.println("Success sending message");
														Toast.makeText(
																MainActivity.this,
																"message sent!",
																Toast.LENGTH_SHORT)
																.show();
													}
													else
													{
														System.out
																.println("Failed sending message");
														Toast.makeText(
																MainActivity.this,
																"failed sending message",
																Toast.LENGTH_SHORT)
																.show();
													}
												}

												@Override
												public void onFailure(
														int requestID,
														Exception ex)
												{
													System.out
															.println("Failed sending message");

												}
											});
								}
								catch (HikeSDKException e)
								{
									e.printStackTrace();
								}

							}
						});
				alertDialog.show();

				break;

			// authenticateClient is called outside any try block, so this call declares no checked
			// HikeSDKException.
			case 12:
				HikeSDK.authenticateClient(true, new HikeListener<Boolean>()
				{

					@Override
					public void onSuccess(int requestID, Boolean authenticated)
					{
						// The toast says authenticated whenever onSuccess runs, whatever value the
						// authenticated flag has.
						Toast.makeText(MainActivity.this, "is authenticated",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int requestID, Exception ex)
					{
						Toast.makeText(MainActivity.this,
								"is not authenticated", Toast.LENGTH_SHORT)
								.show();
					}
				});
				break;

			// Nothing is shown to the user, and the home list stays in place.
			case 13:
				// Clear the stored access token
				HikeSDKSharedPref.saveAccessT("");
				break;
			// Opens the SDK's install screen as a new activity on top of this one.
			case 14:
				Intent i = new Intent(MainActivity.this,
						HikeSDKInstallActivity.class);
				MainActivity.this.startActivity(i);
				break;
			}
		}
	};

	/**
	 * True while the home adapter and listener are attached. It is declared below the listener but
	 * is reached through the outer instance, so the order of declaration does not matter.
	 */
	boolean isOnHome = true;

	/**
	 * On a result list, back returns to the home list instead of leaving the activity. Only on the
	 * home list does it fall through to the platform's default.
	 */
	@Override
	public void onBackPressed()
	{
		if (!isOnHome)
		{
			isOnHome = true;
			// Both the adapter and the listener must be restored, since the result branches
			// cleared the listener.
			listView1.setAdapter(homeAdapter);
			listView1.setOnItemClickListener(homeAdapterClickListener);
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * The SDK is told the activity has stopped after the platform's own onStop has run.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		HikeSDK.onStop();
	}

}
