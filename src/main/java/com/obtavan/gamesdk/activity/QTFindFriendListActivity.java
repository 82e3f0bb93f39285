/*
 * Builds the invite list for one of two modes chosen by the "type" extra. showSorted fills
 * mEntries, tags each entry with an index letter, sorts the entries with PinyinComparator and
 * sends REFRESH. In contacts mode, onPrepareData reads the phone book and shows it at once. It
 * then posts the comma-joined numbers and copies userid and face URL onto each contact whose
 * number matches a returned player. A tap then calls doInviteFriend for a player or opens an SMS
 * for anyone else. In question mode the friend list is loaded, taps toggle isSelected, and the top
 * bar's invite button posts one invitation per selected friend. Encrypted bodies and returned data
 * use DES3 with Config.RANDOM_KEY, and a failed encryption or decryption yields "".
 */
package com.obtavan.gamesdk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BaseListActivity;
import com.obtavan.gamesdk.model.ISortModel;
import com.obtavan.gamesdk.model.InviteListModel;
import com.obtavan.gamesdk.model.SortModel;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.CharacterParser;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.PinyinComparator;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Invites people, sorted by pinyin with the SideBar letter index (layout qtfindfriendlist:
 * android:id/list, qt_empty_view, qt_txt_sort_sidrbar, qt_txt_sort_dialog). "type" 0: the phone's
 * contacts (rows qt_sort_item); one who plays gets a friend request, anyone else an SMS. "type" 2:
 * the user's friends (rows qt_grid_item_friends), the chosen ones invited to answer question "qid".
 */
public class QTFindFriendListActivity extends BaseListActivity {
	/**
	 * Only TYPE_QUESTION is tested anywhere below, so any type other than 2 behaves as contacts
	 * mode.
	 */
	public static final int TYPE_CONTACTS = 0;
	public static final int TYPE_QUESTION = 2;

	private int type = TYPE_CONTACTS;
	private String title = "";
	private String qid = "";

	@Override
	protected void init() {
		super.init();
		Intent intent = getIntent();
		type = intent.getIntExtra("type", TYPE_CONTACTS);
		// Question mode uses a fixed string title; contacts mode takes the "title" extra, which is
		// null when the caller sets none.
		title = type == TYPE_QUESTION ? getString(getStringId("qt_string_invite_question")) : intent.getStringExtra("title");
		// qid is only used when posting question invitations in inviteChosen.
		qid = intent.getStringExtra("qid");
		SideBar sideBar = (SideBar) rootView.findViewById(getId("qt_txt_sort_sidrbar"));
		sideBar.setTextView((TextView) rootView.findViewById(getId("qt_txt_sort_dialog")));
		// Selects the first entry whose letter equals the touched one; with no match the list
		// stays where it is. The loop relies on mObjects keeping each letter's entries together,
		// as the sorted order does.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) {
				for (int i = 0; i < mObjects.size(); i++) {
					if (((ISortModel) mObjects.get(i)).getSortLetters().equals(s)) {
						getListView().setSelection(i);
						break;
					}
				}
			}
		});
	}

	@Override
	public void onRefreshTopbar() {
		setTopbarImgBack();
		setTopbarTitle(title);
		if (type == TYPE_QUESTION) {
			// Only question mode gets a top-bar button, which sends the invitations for the
			// current selection.
			setTopbarFunc(getString(getStringId("qt_string_invite")), new View.OnClickListener() {
				public void onClick(View v) {
					inviteChosen();
				}
			});
		}
	}

	@Override
	public void onPrepareData() {
		if (type == TYPE_QUESTION) {
			// The friend list request sends an empty body; its data is decrypted before binding,
			// and a decryption failure binds "".
			doAsync(new Request(RequestConstant.getFriendListUrl(), "post", "") {
				protected void onSuccess(Map map) {
					showSorted(JsonUtils.bindDataList(decrypt((String) map.get("data")), UserModel.class));
				}
			});
			return;
		}
		// Contacts are read on the calling thread and shown before any server answer, so the list
		// appears at once.
		final List contacts = readContacts();
		showSorted(contacts);
		// With no contacts, including when the permission is still missing, no player lookup is
		// sent.
		if (contacts.isEmpty()) {
			return;
		}
		// 询问服务器哪些联系人已是玩家
		StringBuilder phones = new StringBuilder();
		for (Object o : contacts) {
			phones.append(phones.length() > 0 ? "," : "").append(((SortModel) o).getPhone());
		}
		// Two contacts "123" and "456" give the plain text "phones=123,456" before encryption.
		doAsync(new Request(RequestConstant.getContactsUrl(), "post", encrypt("phones=" + phones), false) {
			protected void onSuccess(Map map) {
				List players = JsonUtils.bindDataList(decrypt((String) map.get("data")), InviteListModel.class);
				// A null players list, from bad data or a failed decryption, skips the loop.
				// Matching is exact equality on the cleaned numbers.
				for (int i = 0; players != null && i < players.size(); i++) {
					InviteListModel player = (InviteListModel) players.get(i);
					for (Object o : contacts) {
						SortModel contact = (SortModel) o;
						if (contact.getPhone().equals(player.getPhone())) {
							// These are the same objects showSorted put into mEntries, so a later
							// tap sees the userid. No refresh message is sent, so rows are not
							// redrawn.
							contact.setUserid(player.getUserid());
							contact.setFace_url(player.getFace_url());
						}
					}
				}
			}
		});
	}

	/** The phone's contacts with a number; asks for the permission when it is missing. */
	private List readContacts() {
		List contacts = new ArrayList();
		// On API 23 and up, a missing permission is requested through the SNS window. Its
		// onRequestPermissionsResult calls onPrepareData again on this page once the permission is
		// granted. An empty list is returned meanwhile.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			QTMainActivity.getInstance().requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 0);
			return contacts;
		}
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			SortModel contact = new SortModel();
			contact.setName(cursor.getString(0));
			// Keeps digits and '+', so "(010) 123-45" becomes "01012345", which is the form sent
			// to the server and compared with its answer.
			contact.setPhone(cursor.getString(1).replaceAll("[^0-9+]", ""));
			contacts.add(contact);
		}
		if (cursor != null) {
			cursor.close();
		}
		return contacts;
	}

	/** Gives each entry its index letter ("#" for a name not starting with A-Z) and shows them sorted. */
	private void showSorted(List list) {
		// Each call replaces mEntries with a fresh list, so a second load does not append to the
		// first.
		mEntries = new ArrayList(1);
		if (list != null) {
			CharacterParser parser = CharacterParser.getInstance();
			for (Object o : list) {
				// Contacts are indexed by name and friends by nickname; a null name is treated as
				// "".
				String name = o instanceof SortModel ? ((SortModel) o).getName() : ((UserModel) o).getNickname();
				String pinyin = parser.getSpelling(name == null ? "" : name);
				// A spelling that starts with 'z' gives "Z". An empty spelling, or one whose first
				// letter uppercases to anything outside A-Z (a digit, say), gives "#".
				String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
				((ISortModel) o).setSortLetters(letter.matches("[A-Z]") ? letter : "#");
				mEntries.add(o);
			}
			// The list is sorted only when it is not null, but REFRESH is sent either way, so a
			// null list shows as empty.
			Collections.sort(mEntries, new PinyinComparator());
		}
		sendMessage(REFRESH);
	}

	@Override
	protected View getItemView(int position, View view, ViewGroup parent) {
		Object item = mObjects.get(position);
		if (type == TYPE_QUESTION) {
			if (view == null) {
				// A recycled view always has this mode's layout, because type is fixed for the
				// activity.
				view = mLayoutInflater.inflate(getLayoutId("qt_grid_item_friends"), null, false);
			}
			UserModel user = (UserModel) item;
			ImageLoader.getInstance().displayImage(user.getFace_url(), (ImageView) view.findViewById(getId("qt_grid_img_icon")), circularOptions);
			((TextView) view.findViewById(getId("qt_grid_txt_name"))).setText(user.getNickname());
			// INVISIBLE rather than GONE keeps the same size for every friend cell, whether it is
			// chosen or not.
			view.findViewById(getId("qt_grid_img_selected")).setVisibility(user.isSelected ? View.VISIBLE : View.INVISIBLE);
			return view;
		}
		if (view == null) {
			view = mLayoutInflater.inflate(getLayoutId("qt_sort_item"), null, false);
		}
		SortModel contact = (SortModel) item;
		// 每个字母的第一项显示字母
		boolean first = position == 0 || !contact.getSortLetters().equals(((ISortModel) mObjects.get(position - 1)).getSortLetters());
		view.findViewById(getId("qt_plate_sort_catalog")).setVisibility(first ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(getId("qt_txt_sort_catalog"))).setText(contact.getSortLetters());
		((TextView) view.findViewById(getId("qt_txt_sort_title"))).setText(contact.getName());
		return view;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header views, so they are shifted to index mObjects; header taps
		// and out-of-range positions are ignored.
		int index = position - getListView().getHeaderViewsCount();
		if (index < 0 || index >= mObjects.size()) {
			return;
		}
		if (type == TYPE_QUESTION) {
			UserModel user = (UserModel) mObjects.get(index);
			// Only the flag changes; REFRESH_LIST redraws the row's selected mark.
			user.isSelected = !user.isSelected;
			sendMessage(REFRESH_LIST);
		}
		else {
			SortModel contact = (SortModel) mObjects.get(index);
			// userid is set only by the player lookup in onPrepareData, so until it answers, every
			// contact gets the SMS path.
			if (!StringUtils.isNull(contact.getUserid())) {
				doInviteFriend(contact.getUserid());
			}
			else {
				// Opens the messaging app for that number with the invite text prefilled.
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getPhone()));
				sms.putExtra("sms_body", getString(getStringId("qt_string_invite_title")));
				startActivity(sms);
			}
		}
	}

	/** Invites each chosen friend to answer the question. */
	private void inviteChosen() {
		// Sends one request per selected friend, with no batching; friends who are not selected
		// are skipped.
		for (Object o : mObjects) {
			final UserModel user = (UserModel) o;
			if (!user.isSelected) {
				continue;
			}
			QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getQTInviteUrl(), encrypt("qid=" + qid + "&fid=" + user.getUserid())) {
				protected void onSuccess(Map map) {
					// A successful invite clears that friend's selection, so pressing invite again
					// does not resend to them.
					user.isSelected = false;
					sendMessage(REFRESH_LIST);
					ToastUtil.showToast(mContext, map.get("msg") != null ? "" + map.get("msg")
							: getString(ResourceUtil.getStringId(mContext, "qt_string_invite_success")));
				}

				protected void onFailure(Map map) {
					// map may be null when the server was not reached, and then the generic
					// failure text is shown.
					ToastUtil.showToast(mContext, map != null && map.get("msg") != null ? "" + map.get("msg")
							: getString(ResourceUtil.getStringId(mContext, "qt_string_invite_failure")));
				}
			});
		}
	}

	/**
	 * An encryption failure sends an empty body instead of throwing.
	 */
	private static String encrypt(String plain) {
		try {
			return DESUtil.des3encrypt(plain, Config.RANDOM_KEY);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A decryption failure returns "", which the callers pass to bindDataList.
	 */
	private static String decrypt(String data) {
		try {
			return DESUtil.des3decrypt(data, Config.RANDOM_KEY);
		} catch (Exception e) {
			return "";
		}
	}
}
