/*
 * Lists the device's phone entries that have a mobile number, lets the user filter them by name
 * prefix and tick up to maxSelection of them, then passes the ticked contacts with normalized
 * numbers to PromoSingleton.sendFreeInvites and closes. onCreate builds the full-screen views,
 * derives maxSelection and starts the loader. onLoadFinished turns the cursor into Contact
 * objects, installs ListViewAdapter and only then calls initUiData, whose listeners rely on that
 * adapter. Tick state lives in the adapter, keyed by each contact's index in the unfiltered list,
 * so it survives filtering. The view found by the sendSMSBtn id serves as both the send button and
 * the count label.
 */
package com.dalsavia.games.Promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class PromoContactsActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener {

	private LayoutInflater mInflator;
	private ListViewAdapter mListBuilder;
	ListView lv;
	EditText searchText;
	TextView txtCount;
	/**
	 * Passed to initLoader so LoaderManager can tell this loader apart and reconnect to it rather
	 * than create a new one.
	 */
	private int LOADER_ID = 1000;
	Button backBtn;
	/**
	 * Upper bound on ticked contacts, checked by setSelectedItem; a value of 0 blocks every new
	 * tick.
	 */
	int maxSelection;
	/**
	 * Filled by updateCount, so a count of 3 shows "Invite(3)".
	 */
	String inviteFormat="Invite(%s)";
	
	/**
	 * Resolves layouts and view ids by type and name in this app's package rather than through
	 * generated constants; getIdentifier returns 0 when no such resource exists.
	 */
	public int getResourceIdByName(String className, String name) {
		String packageName = getPackageName();
		return getResources().getIdentifier(name, className,
				packageName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getResourceIdByName("layout", "promo_contacts"));

		lv = (ListView) findViewById(getResourceIdByName("id", "contactsListview"));
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		lv.setEmptyView(findViewById(getResourceIdByName("id", "emptyView")));

		searchText = (EditText) findViewById(getResourceIdByName("id", "searchContact"));

		// txtCount is the send button itself, so its label doubles as the selection counter.
		txtCount = (TextView) findViewById(getResourceIdByName("id", "sendSMSBtn"));

		// Starts at zero, which leaves the button hidden until something is ticked.
		updateCount(0);
		
		backBtn=(Button) findViewById(getResourceIdByName("id", "backBtn"));
		backBtn.setOnClickListener(this);
		
		// Takes the smaller of the two limits: with 5 allowed recipients and 3 free SMS left,
		// maxSelection is 3.
		if(PromoSingleton
				.getInstance().getMaxReciepent()<PromoSingleton
				.getInstance().getMaxFreeSMS())
			maxSelection=PromoSingleton
			.getInstance().getMaxReciepent();
		else
			maxSelection=PromoSingleton
				.getInstance().getMaxFreeSMS();
		
		// The loader queries the contacts off the main thread and later delivers its cursor to
		// onLoadFinished.
		getSupportLoaderManager().initLoader(LOADER_ID, null, this);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView,
					int position, long id) {
				// position indexes the filtered list; setSelectedItem maps it to the unfiltered
				// index before toggling.
				Log.v("testing here......",""+position);
				((ListViewAdapter) parentView.getAdapter())
						.setSelectedItem(position);

				// Recounts all ticks, including those on rows hidden by the current filter.
				setUpdatedCount();
				Log.v("testing after here......",""+position);
			}
		});
	}

	/**
	 * Before the load finishes there is no adapter, so the count shown is 0.
	 */
	void setUpdatedCount() {
		int count = 0;
		if (mListBuilder != null)
			count = mListBuilder.getSelectedItemsCount();
		updateCount(count);
	}

	@SuppressLint("DefaultLocale")
	void initUiData() {
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than the changed range, so every keystroke
				// refilters from the full list.
				String text = searchText.getText().toString().toLowerCase();
				mListBuilder.filter(text);
			}
		});

		findViewById(getResourceIdByName("id", "sendSMSBtn"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// getCheckedItems builds a new list, but the Contact objects in it are
						// shared with the adapter, so setNumber below changes them there too.
						ArrayList<Contact> selectedItems = mListBuilder.getCheckedItems();
						// Drops are collected here and removed after the loop, because removing
						// from selectedItems during its for-each would throw
						// ConcurrentModificationException.
						ArrayList<Contact> removeItems=new ArrayList<PromoContactsActivity.Contact>();
						if (selectedItems != null && selectedItems.size() > 0) {
							for(Contact contact:selectedItems){
								String number=contact.getNumber();
								if(number!=null){
									// Numbers longer than 10 characters keep only their digits and
									// then their last 10 digits. For example, "+1-234-567-8901"
									// becomes "12345678901", then "2345678901", and "(987)654-3210"
									// becomes "9876543210". Whitespace was already stripped when
									// loading. Numbers of exactly 10 are kept as is, and shorter or
									// null numbers, or those left with fewer than 10 digits, are
									// dropped.
									if(number.length()>10){
										number=number.replaceAll("\\D", "");
										if(number.length()<10)
											removeItems.add(contact);
										else
											contact.setNumber(number.substring(number.length()-10));
										}else if(number.length()<10){
											removeItems.add(contact);
										}
								}else
									removeItems.add(contact);
								Log.d("PromoSelected","name:"+contact.getName()+" Number:"+contact.getNumber());
							}
							// remove(Object) uses Contact.equals and removes the first matching
							// entry.
							for(Contact removeItem:removeItems)
								selectedItems.remove(removeItem);
							
							// The size check happens before dropping, so this can still receive an
							// empty list when every ticked number was dropped.
							PromoSingleton.getInstance().sendFreeInvites(selectedItems);
						}
						// Closes the screen whether or not anything was sent.
						finish();
					}
				});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		Log.d("TAG", "onCreateLoader...");
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		return new CursorLoader(getApplicationContext(), uri, projection, null,
				null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		Log.d("TAG", "onLoadFinished...ARG1= " + arg1);
		List<Contact> contacts = new ArrayList<Contact>();
		while (arg1.moveToNext()) {
			try {
				Contact contact = new Contact();
				contact.setId(arg1.getString(arg1
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));

				contact.setName(arg1
						.getString(arg1
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));

				// Reselects the same phone row by its _ID with all columns, so TYPE can be read.
				Cursor phones = getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone._ID
										+ " = " + contact.getId(), null, null);
				// Only the first mobile number of the entry is used
				while (phones.moveToNext()) {
					if (phones
							.getInt(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
						String phoneNumber = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						if (phoneNumber != null) {
							// Removes all whitespace, so "+1 234 567 8901" is stored as
							// "+12345678901".
							phoneNumber = phoneNumber.replaceAll("\\s", "");
							contact.setNumber(phoneNumber);
							contacts.add(contact);
						}
						// The loop stops at the first mobile row even when its number is null, in
						// which case no Contact is added.
						break;
					}
				}
				phones.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The loader owns the cursor and delivers it again to a recreated activity, so it is
		// rewound rather than closed.
		arg1.moveToPosition(-1);
		// Built from the application context, which the adapter also uses for its Toast.
		mListBuilder = new ListViewAdapter(getApplicationContext(), contacts);
		lv.setAdapter(mListBuilder);
		initUiData();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursor) {

	}

	/**
	 * INVISIBLE keeps the view's space in the layout, so the screen does not shift when the count
	 * reaches zero.
	 */
	void updateCount(Integer count) {
		if (txtCount != null) {
			txtCount.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
			txtCount.setText(String.format(inviteFormat,count.toString()));
		}
	}

	@SuppressLint("DefaultLocale")
	private class ListViewAdapter extends BaseAdapter {
		Context context;
		List<Contact> buddies = new ArrayList<PromoContactsActivity.Contact>();
		List<Contact> originBuddies;
		protected int globalInc = 0;
		SparseBooleanArray mSparseBooleanArray;

		public ListViewAdapter(Context context, List<Contact> data) {
			buddies.addAll(data);
			// originBuddies refers to the caller's list itself, while buddies is its own list
			// filled with the same Contact objects.
			originBuddies = data;
			this.context = context;
			globalInc = 0;
			mSparseBooleanArray = new SparseBooleanArray();
			// Sets the activity's mInflator, which getView uses to inflate rows.
			mInflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Case-insensitive prefix match on the name: "jo" keeps "John" and "joan" but not "Ajo";
		 * an empty string restores the full list.
		 */
		public void filter(String charText) {
			String s = charText.toLowerCase();
			buddies.clear();
			if (s.length() == 0) {
				buddies.addAll(originBuddies);
			} else {
				for (Contact pb : originBuddies) {
					if (pb.getName().toLowerCase().startsWith(s)) {
						buddies.add(pb);
					}
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Only the rows currently shown are ticked, and maxSelection is not checked here.
		 */
		void selectAllRows() {
			for (Contact pb : buddies) {
				mSparseBooleanArray.put(originBuddies.indexOf(pb), true);
			}
			notifyDataSetChanged();
		}

		void clearAllRows() {
			for (Contact pb : buddies) {
				mSparseBooleanArray.put(originBuddies.indexOf(pb), false);
			}
			notifyDataSetChanged();
		}

		/**
		 * Walks the full list in load order; SparseBooleanArray.get gives false for indexes never
		 * ticked.
		 */
		public ArrayList<Contact> getCheckedItems() {
			ArrayList<Contact> mTempArry = new ArrayList<Contact>();

			for (int i = 0; i < originBuddies.size(); i++) {
				if (mSparseBooleanArray.get(i)) {
					mTempArry.add(originBuddies.get(i));
				}
			}

			return mTempArry;
		}

		/**
		 * Unticked rows stay in the array as false, so the count checks each value instead of
		 * using size().
		 */
		Integer getSelectedItemsCount() {
			Integer count = 0;
			for (int i = 0; i < mSparseBooleanArray.size(); i++) {
				if (mSparseBooleanArray.valueAt(i))
					count++;
			}
			return count;
		}

		public List<Contact> getLstChalleges() {
			return buddies;
		}

		/**
		 * New ticks are refused once the limit is reached, while unticking is always allowed. With
		 * maxSelection 3 and 3 ticked, a fourth tick shows the limit message; with maxSelection 0,
		 * the free SMS message is shown instead.
		 */
		public void setSelectedItem(int position) {
			Contact pb = buddies.get(position);
			int indexmain = originBuddies.indexOf(pb);
			boolean checked = mSparseBooleanArray.get(indexmain);
			
			if(!checked && getSelectedItemsCount()>=maxSelection){
				String s=maxSelection>0?"Please select maximum "+maxSelection+" contacts.":"All the free SMS are consumed for this user.";
				Toast.makeText(context, s, Toast.LENGTH_SHORT)
		         .show();
			} else {
				Log.v("checked",""+position+"....."+checked);
				mSparseBooleanArray.put(indexmain, !checked ? true : false);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return buddies.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ListViewHolder holder;

			if (row == null) {

				row = mInflator.inflate(getResourceIdByName("layout",
						"promo_contacts_row"), parent, false);
				holder = new ListViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (ListViewHolder) row.getTag();
			}

			Contact gc = buddies.get(position);

			holder.text.setText(gc.getName());
			holder.number.setText(gc.getNumber());
			int indexmain = originBuddies.indexOf(gc);
			// The checkbox tag carries the unfiltered index rather than the row position.
			holder.check.setTag(indexmain);
			boolean checked = mSparseBooleanArray.get(indexmain);
			holder.check.setChecked(checked);

			return row;
		}

		/**
		 * Caches the row's three child views so they are looked up once per inflated row.
		 */
		class ListViewHolder {
			private TextView text = null;
			private TextView number = null;
			private CheckBox check = null;

			ListViewHolder(View row) {
				text = (TextView) row.findViewById(getResourceIdByName("id",
						"contact_name"));
				number = (TextView) row.findViewById(getResourceIdByName("id",
						"contact_number"));
				check = (CheckBox) row.findViewById(getResourceIdByName("id",
						"contact_select"));
			}
		}
	}

	/**
	 * Equality and hash cover the owning activity, id, name and number; indexOf and remove in this
	 * file depend on them.
	 */
	class Contact {
		String id = null;
		String name = null;
		String number = null;

		String getId() {
			return id;
		}

		void setId(String id) {
			this.id = id;
		}

		String getName() {
			return name;
		}

		void setName(String name) {
			this.name = name;
		}

		String getNumber() {
			return number;
		}

		void setNumber(String number) {
			this.number = number;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Including the outer instance means Contacts created by different activity instances
			// are never equal.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result
					+ ((number == null) ? 0 : number.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Contact other = (Contact) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (number == null) {
				if (other.number != null)
					return false;
			} else if (!number.equals(other.number))
				return false;
			return true;
		}

		private PromoContactsActivity getOuterType() {
			return PromoContactsActivity.this;
		}

	}

	@Override
	public void onClick(View v) {
		if(v.getId()==getResourceIdByName("id", "backBtn")){
			finish();
		}
	}
}
