/*
 * Shows a list of users tied to friend requests, fetched from the server as a 3DES-encrypted JSON
 * payload and parsed into UserModel entries. Each row shows a button chosen by the entry's type:
 * accept a request, send an invite, or a disabled already-friend label. A swipe-revealed delete
 * view sends a neglect request. Every action encrypts "fid=<userid>", posts it asynchronously and
 * reports through handler messages. The shared strings confirmIds and invitedIds record successful
 * actions so that redrawn rows keep showing the done state.
 */
package com.obtavan.gamesdk.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.framework.BasePullToRefreshSwipListActivity;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.util.ToastUtil;
import com.obtavan.gamesdk.widget.swiplistview.QTSwipeListView;

import java.util.ArrayList;
import java.util.Map;

public class QTInviteListActivity  extends BasePullToRefreshSwipListActivity 
{

	/**
	 * Holds the user ids whose invite succeeded, each followed by '#', for example "12#57#".
	 * Membership is tested on "#" plus this string, so "#12#57#" contains "#57#" but not "#5#". A
	 * shorter id can never match inside a longer one.
	 */
	String invitedIds = "";
	/**
	 * Uses the same '#'-terminated format as invitedIds, for requests accepted through the confirm
	 * URL.
	 */
	String confirmIds = "";
	/**
	 * Handler code posted after a neglect request succeeds. The message's obj is the UserModel to
	 * drop from the list.
	 */
	public final int MSG_DELETE_SUCCESS = 2000;
	
	/**
	 * Caches one row's subviews. It is stored as the row view's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder 
	{
		final QTInviteListActivity activity;
		ViewHolder(QTInviteListActivity ac) { activity = ac; }
		Button qt_btn_item_func;
		ImageView qt_img_item_icon;
		TextView qt_txt_item_title;
		TextView qt_txt_item_subtitle;
		TextView qt_txt_delete;
	}
	
	/************************************************************************/
	/*                             life cycle                               */
	/************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	 
	/************************************************************************/
	/*                               init                                   */
	/************************************************************************/
	@Override
	protected void init()
	{
		super.init();
	    // The swipe offset is the layout width minus 80dp minus the sidebar width. Outside
	    // portrait the tab height is also subtracted. Example: layoutW 1080, 80dp is 240px at
	    // density 3, and a 200px sidebar gives 640 in portrait.
	    int qt_img_user_icon_W = (int) getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_sidrbar_width"));
	    int offsetLeft = ObtaVan.QTScreenOrientation.equals("portrait")?ObtaVan.layoutW - convertDpToPixel(80) - qt_img_user_icon_W:ObtaVan.layoutW - convertDpToPixel(80) - qt_img_user_icon_W - (int)getResources().getDimension(ResourceUtil.getDimenId(mContext, "qt_tab_height"));
	    ((QTSwipeListView)getListView()).setOffsetLeft(offsetLeft);
	    ((QTSwipeListView)getListView()).setOnItemClickListener(null);
	}

	@Override
	public void onRefreshTopbar()
	{
		setTopbarImgBack();	

		// The title comes from a string resource looked up by name at runtime.
		setTopbarTitle(getString(getStringId("qt_string_new_friend")));
	}
	
	@Override
	protected void onHandleMessage(Message msg) 
	{
		switch (msg.what) 
		{
		    case MSG_DELETE_SUCCESS:
			{
				// indexOf matches by equals against the exact item captured in deleteItem. If the
				// list was reloaded meanwhile and the item is gone, idx is -1 and nothing changes.
				int idx = mObjects.indexOf(msg.obj);
				if(idx >= 0)
				{
					mObjects.remove(idx);
					((QTSwipeListView)getListView()).closeOpenedItems();
					// Redraws the rows after the removal, once any swiped-open row has been
					// closed.
					sendMessage(REFRESH_LIST);
				}
			}
			break;
	    }
		return;
	}
		
    /************************************************************************/
 	/*                           prepare data                               */
 	/************************************************************************/
	@Override
	public void onPrepareData() {
		
		// Posts to the friend request list URL with an empty body. Only onSuccess is overridden
		// here, so failures fall to Request's own handling.
		Request request = new Request(RequestConstant.getFriendRequestListUrl(), "post", "") 
		{
			
			@Override
			protected void onSuccess(Map resultMap)
			{

				// The "data" field is 3DES-encrypted with Config.RANDOM_KEY. If it is empty, the
				// current entries stay and no refresh is sent.
				String data = (String) resultMap.get("data");
				if(!StringUtils.isNull(data))
				{
					String params = "";
					try {
						// A decryption error is passed to onFailure(null) and parsing stops.
						params = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
					} catch (Exception e) {
						onFailure(null);
						return;
					}
			
					// Parser
					if(mEntries != null)
						mEntries.clear();

					// bindDataList turns the decrypted JSON into UserModel objects. A null result
					// becomes an empty list, so later code sees zero entries rather than null.
					mEntries = (ArrayList<?>) JsonUtils.bindDataList(params, UserModel.class);
					if (mEntries == null)
						mEntries = new ArrayList(1);

					// REFRESH hands the new entries to the base class's refresh handling.
					sendMessage(REFRESH);
				}

			}
		};
		
		doAsync(request);
	}
	
	/**
 	 * Ignores the request at the given position and removes it from the list on success.
 	 */
 	final void deleteItem(final int position)
 	{
 		// The position comes from the delete view's tag, set when the row was drawn. A stale or
 		// negative value is ignored here.
 		if(mObjects == null || position >= mObjects.size() || position < 0)
 			return;
 		
 		QTPostRequest request;
 		// Both callbacks send REMOVE_PROGRESS, so the indicator shown here is always cleared.
 		sendMessage(SHOW_PROGRESS);

		// The object is captured, not the position. MSG_DELETE_SUCCESS therefore removes the right
		// entry even if rows have shifted by the time the reply arrives.
		final Object item = mObjects.get(position);
		String _fid = ((UserModel)item).getUserid();

		String data = "fid=" + _fid;
		String postData = "";

		try {
			postData = DESUtil.des3encrypt(data, Config.RANDOM_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Posts the encrypted fid to the neglect URL.
		request = new QTPostRequest(RequestConstant.getFriendNeglectUrl(), postData) {

			protected void onFailure(Map resultMap) {
				sendMessage(REMOVE_PROGRESS);
					
				// A server-supplied "msg" is shown when present; otherwise a generic failure
				// string resource is shown.
				if(resultMap !=null && resultMap.get("msg") != null )
				{
					ToastUtil.showToast(QTInviteListActivity.this, resultMap.get("msg")+"");
				}
				else
				{
					ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_request_failure"));
				}
			};

			protected void onSuccess(Map resultMap) {
				if(resultMap !=null && resultMap.get("msg") != null )
				{
					ToastUtil.showToast(QTInviteListActivity.this, resultMap.get("msg")+"");
				}
				else
				{
					ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_request_success"));
				}
			
				// Removal goes through the handler, so mObjects is changed inside onHandleMessage
				// rather than in the network callback.
				sendMessage(MSG_DELETE_SUCCESS, item);
				sendMessage(REMOVE_PROGRESS);
				
			};
			
		};


		doAsync(request);
 	}

	/************************************************************************/
	/*                           get item view                              */
	/************************************************************************/
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent)
	{
		    ViewHolder holder;
			// With no recycled view, a row is inflated and its holder built and attached.
			// Otherwise the holder comes back from the tag.
			if(convertView == null)
			{
			    convertView = mLayoutInflater.inflate(getLayoutId("qt_list_item_friends"), null, false);
				holder = new ViewHolder(this);
				holder.qt_img_item_icon = (ImageView) convertView.findViewById(getId("qt_img_item_icon"));
				holder.qt_txt_item_title = (TextView) convertView.findViewById(getId("qt_txt_item_title"));
				holder.qt_txt_item_subtitle = (TextView) convertView.findViewById(getId("qt_txt_item_subtitle"));
				holder.qt_btn_item_func = (Button) convertView.findViewById(getId("qt_btn_item_func"));
				holder.qt_txt_delete = (TextView) convertView.findViewById(getId("qt_txt_delete"));
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
				
		
			if(mObjects != null || position < mObjects.size())
			{
				final UserModel obj = (UserModel) mObjects.get(position);
		
				// The title is a localized prefix followed by the nickname. The subtitle shows the
				// request reason.
				String nickname = getString(ResourceUtil.getStringId(this, "qt_string_nickname_tip"));
				holder.qt_txt_item_title.setText((nickname + obj.getNickname()));
				holder.qt_txt_item_subtitle.setText("" + obj.getReason());
				ImageLoader.getInstance().displayImage(obj.getFace_url(), holder.qt_img_item_icon, circularOptions);
		
				// The icon's tag carries the user id for the shared mFaceClick listener.
				holder.qt_img_item_icon.setTag(obj.getUserid()+"");
				holder.qt_img_item_icon.setOnClickListener(mFaceClick);
		
				// The position is stored as text and read back with str2Int using -1 as the
				// default, so an unparsable tag skips the dialog.
				holder.qt_txt_delete.setTag(position+"");
				holder.qt_txt_delete.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
							final int idx = StringUtils.str2Int((String)v.getTag(), -1);
							if(idx >= 0)
							{
								final String tip = getString(getStringId("qt_string_info"));
								final String msg = getString(getStringId("qt_string_info_delete"));
								// deleteItem runs only from the dialog's confirm click, never
								// directly from the swipe view.
								showAlertDialog(tip, msg, new View.OnClickListener() 
								{
									@Override
									public void onClick(View v) {
										
										deleteItem(idx);
									}
								});
							}
					}
				});
		
				// Type "0" rows get an accept button.
				if("0".equals(obj.getType()))//confirm
				{
					holder.qt_btn_item_func.setVisibility(View.VISIBLE);
					// Example: with confirmIds "8#", "#8#" contains "#8#", so user 8's row shows
					// the disabled accepted state.
					if(("#" + confirmIds).indexOf("#" + obj.getUserid() + "#") >= 0)
					{
						holder.qt_btn_item_func.setText(ResourceUtil.getStringId(this, "qt_string_accepted"));
						holder.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg_unclickable"));
						holder.qt_btn_item_func.setClickable(false);
					}
					else
					{
						holder.qt_btn_item_func.setText(ResourceUtil.getStringId(this, "qt_string_accept"));
						holder.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg"));
						// The button's tag carries the target user id, which the click reads back
						// instead of capturing obj.
						holder.qt_btn_item_func.setTag(obj.getUserid() + "");
						holder.qt_btn_item_func.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{

								final String _fid = (String) v.getTag();
								// A missing id shows a toast and sends nothing.
								if( StringUtils.isNull(_fid) )
								{
									ToastUtil.showToast(QTInviteListActivity.this, "fid == null");
									return;
								}
								
								String data = "fid=" + _fid;
								
								QTPostRequest request;
								String postData = "";
								try {

									postData = DESUtil.des3encrypt(data, Config.RANDOM_KEY);
									
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Progress is shown just before the request. Both callbacks remove
								// it.
								sendMessage(SHOW_PROGRESS);
								request = new QTPostRequest(RequestConstant.getFriendConfirmUrl(), postData) 
								{

									protected void onFailure(Map resultMap) 
									{
										sendMessage(REMOVE_PROGRESS);
										
										if(resultMap !=null && resultMap.get("msg") != null )
										{
											ToastUtil.showToast(QTInviteListActivity.this, resultMap.get("msg")+"");
										}
										else
										{
											ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_request_failure"));
										}
									};
						
									protected void onSuccess(Map resultMap) {
										
										// The id is appended before REFRESH_LIST, so the redraw
										// finds it and shows the accepted state.
										confirmIds += _fid + "#";

										if(resultMap !=null && resultMap.get("msg") != null )
										{
											ToastUtil.showToast(QTInviteListActivity.this, resultMap.get("msg")+"");
										}
										else
										{
											ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_invite_success"));
										}

										sendMessage(REFRESH_LIST);
										sendMessage(REMOVE_PROGRESS);
										
									};
									
								};
								
								// Uses the static executor directly rather than the activity's
								// doAsync.
								QTRequestExecutor.doAsync(request);
								
							}
						});
					}
		
				}
				else if("1".equals(obj.getType()))//invite
				{
					holder.qt_btn_item_func.setVisibility(View.VISIBLE);
					// Same '#'-delimited membership test as for confirmIds, here against
					// invitedIds.
					if(("#" + invitedIds).indexOf("#" + obj.getUserid() + "#") >= 0)
					{
						holder.qt_btn_item_func.setText(ResourceUtil.getStringId(this, "qt_string_action_invited"));
						holder.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg_unclickable"));
						holder.qt_btn_item_func.setClickable(false);
					}
					else
					{
						holder.qt_btn_item_func.setText(ResourceUtil.getStringId(this, "qt_string_invite"));
						holder.qt_btn_item_func.setTag(obj.getUserid() + "");
						holder.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg"));
						holder.qt_btn_item_func.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) 
							{
				
								final String _fid = (String) v.getTag();
								if( StringUtils.isNull(_fid) )
								{
									ToastUtil.showToast(QTInviteListActivity.this, "fid == null");
									return;
								}
								
								String data = "fid=" + _fid;
								
								QTPostRequest request;
								String postData = "";
								try {
			
									postData = DESUtil.des3encrypt(data, Config.RANDOM_KEY);
									
								} catch (Exception e) {
									e.printStackTrace();
								}
				
								sendMessage(SHOW_PROGRESS);
								request = new QTPostRequest(RequestConstant.getFriendRequestUrl(), postData) 
								{
				
									protected void onFailure(Map resultMap) {
										sendMessage(REMOVE_PROGRESS);
				
										if(resultMap !=null && resultMap.get("msg") != null )
										{
											ToastUtil.showToast(QTInviteListActivity.this, resultMap.get("msg")+"");
										}
										else
										{
											ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_request_failure"));
										}
									};
						
									protected void onSuccess(Map resultMap) 
									{
										// Records the invite before the list redraw, so the button
										// turns into the disabled invited label.
										invitedIds += _fid + "#";
				
										if(resultMap !=null && resultMap.get("msg") != null )
										{
											ToastUtil.showToast(QTInviteListActivity.this, resultMap.get("msg")+"");
										}
										else
										{
											ToastUtil.showToast(QTInviteListActivity.this, ResourceUtil.getStringId(QTInviteListActivity.this, "qt_string_invite_success"));
											
										}
				
										sendMessage(REFRESH_LIST);
										sendMessage(REMOVE_PROGRESS);
									};
				
									
								};
								
								QTRequestExecutor.doAsync(request);
								
							}
						});
					}
				}
				else if("2".equals(obj.getType()))//friend
				{
					// Type "2" rows are already friends and show a fixed, non-clickable label.
					holder.qt_btn_item_func.setVisibility(View.VISIBLE);
					holder.qt_btn_item_func.setBackgroundResource(getDrawableId("qt_btn_bg_unclickable"));
					holder.qt_btn_item_func.setText(ResourceUtil.getStringId(this, "qt_string_isfriended"));
					holder.qt_btn_item_func.setClickable(false);
				}
				else
				{
					// Any other type hides the button. INVISIBLE keeps its space, so the row
					// layout does not shift.
					holder.qt_btn_item_func.setVisibility(View.INVISIBLE);
				}
		
				
			}
		
			return convertView;
		
	}

	@Override
	protected boolean isSameObj(Object obj1,Object obj2) {
		// Two entries count as the same user when their user ids are equal.
		return ((UserModel)obj1).getUserid().equals(((UserModel)obj2).getUserid());
	};
	

    /************************************************************************/
 	/*                             click                                    */
 	/************************************************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// ListView positions include header rows, so the header count is subtracted to index into
		// mObjects.
		int idx = position - getListView().getHeaderViewsCount();

		if(mObjects != null && idx < mObjects.size())
		{
			mObjects.get(idx);
		}
	}
}
