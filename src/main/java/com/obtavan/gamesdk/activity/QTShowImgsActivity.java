/*
 * Shows a swipeable full-screen gallery of images whose URLs arrive as the Intent extra
 * "imageUrls". It opens at "imageindex" and can show captions from "contents". onCreate reads the
 * extras, records the display size in static fields and binds a PicViewAdapter to the
 * PicViewGallery. The adapter builds each page from a PicImageView plus a caption footer, and
 * hands the image URL to the shared ImageLoader, which fills the view asynchronously. A confirmed
 * single tap finishes the activity.
 */
package com.obtavan.gamesdk.activity;

import android.content.Intent;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.PicImageView;
import com.obtavan.gamesdk.widget.PicViewGallery;
import com.obtavan.gamesdk.widget.PicViewGallery.SingleTapConfirmed;

public class QTShowImgsActivity extends BaseActivity {
	/**
	 * Public and static, so they hold the display size of the most recently created instance and
	 * can be read without a reference to the activity.
	 */
	public static int viewScreenWidth, viewScreenHeight;
	private PicViewGallery mGallery;

	private String[] mImageUrl, mContents;
	private int mPageIndex = 0;

	@Override
	public void doBack() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call precedes
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			mImageUrl = intent.getStringArrayExtra("imageUrls");
			// Without this extra the gallery opens at the first image; the value goes to
			// setSelection unchanged.
			mPageIndex = intent.getIntExtra("imageindex", 0);
			mContents = intent.getStringArrayExtra("contents");
		}
		// A missing URL array ends the activity at once, and the gallery is never set up.
		if (mImageUrl == null) {
			finish();
		} else {
			viewScreenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
			viewScreenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();

			mGallery = (PicViewGallery) rootView.findViewById(getId("qt_picview_gallery"));
			PicViewAdapter adapter = new PicViewAdapter(this, mContext, mImageUrl,mContents);
			mGallery.setAdapter(adapter);
			mGallery.setSelection(mPageIndex);
			// A confirmed single tap on the gallery closes the viewer through doBack and consumes
			// the event.
			mGallery.setSingleTapConfirmed(new SingleTapConfirmed() {				
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					doBack();
					return true;
				}
			});
		}
	}

	/**
	 * Serves one page per image URL. The caption array may be null or shorter than the URL array,
	 * and a page without a caption gets no footer.
	 */
	class PicViewAdapter extends BaseAdapter {
		private Context mContext;
		private QTShowImgsActivity activity;

		public PicViewAdapter(QTShowImgsActivity activity, Context context, String[] pImageUrl,String[] pContents) {
			this.activity = activity;
			mContext = context;
			mImageUrl = pImageUrl;
			mContents = pContents;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * These shadow the activity's fields of the same name, so the constructor assigns to the
		 * adapter's own fields and getView reads only these.
		 */
		private String[] mImageUrl, mContents;
		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			// The page count comes from the URL array alone; captions never add or remove pages.
			return mImageUrl.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the URL.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PicImageView pi_picview_img;
			LinearLayout ll_foot_block = null;
			TextView tv_foot_content = null;
			TextView tv_foot_count = null;
			// A recycled page is recognised by its tag, which holds its PicImageView. A new page
			// is built from "qt_relativelayout" with the image filling the parent and the footer
			// pinned to the bottom; the image is added first, so the footer draws over it.
			if (convertView != null && convertView.getTag() != null) {
				pi_picview_img = (PicImageView) convertView.getTag();
			} else {
				convertView = mInflater.inflate(activity.getLayoutId("qt_relativelayout"), null);
				pi_picview_img = new PicImageView(mContext);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				((ViewGroup)convertView).addView(pi_picview_img, params);
				convertView.setTag(pi_picview_img);

				ll_foot_block = (LinearLayout) mInflater.inflate(activity.getLayoutId("qtshowimgs_foot"), null);
				tv_foot_content = (TextView) ll_foot_block.findViewById(activity.getId("qt_showimg_foot_txt_content"));
				tv_foot_count = (TextView) ll_foot_block.findViewById(activity.getId("qt_showimg_foot_txt_num"));
				LayoutParams foot_block_layoutp = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				foot_block_layoutp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				((ViewGroup) convertView).addView(ll_foot_block, foot_block_layoutp);
			}


			//显示介绍
			if(mContents == null 
				|| position >= mContents.length
				|| StringUtils.isNull(mContents[position])){
				// The footer is hidden when there are no captions, when this page lies beyond the
				// caption array, or when its caption is empty by StringUtils.isNull.
				ll_foot_block.setVisibility(View.GONE);
			}else{
				ll_foot_block.setVisibility(View.VISIBLE);

				if(mContents.length>1){
					// The counter counts captions, not images: with five captions, position 2
					// shows "3/5"; with a single caption the counter is hidden.
					tv_foot_count.setText((position+1)+"/"+mContents.length);
					tv_foot_count.setVisibility(View.VISIBLE);
				}else{
					tv_foot_count.setVisibility(View.GONE);
				}

				tv_foot_content.setText(mContents[position]);
			}
			
			// The image view's tag is set to its URL, while the page's tag remains the image view.
			pi_picview_img.setTag(mImageUrl[position]);
			ImageLoader.getInstance().displayImage(mImageUrl[position], pi_picview_img,
					activity.rectOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							switch (failReason.getType()) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							case UNKNOWN:
								break;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								PicImageView iv = (PicImageView) view;
								// The bitmap is passed to PicImageView together with its own width
								// and height.
								iv.setImageBitmap(loadedImage,loadedImage.getWidth(),loadedImage.getHeight());
							}
						}
					});

			return convertView;
		}
	}
}
