/*
 * Shows a swipeable full-screen gallery of the images listed in the launching intent's extras,
 * with a "current/total" title that follows the visible page. onCreate reads the list, the start
 * index and a save prefix; if the extras or the list are missing or empty it shows a toast and
 * finishes before init runs. Each page first looks for a cache file whose name comes from hashing
 * the source string, then treats the source as a local file path, and otherwise downloads it into
 * that cache file while showing a percentage.
 */
package com.evvinex.yoyolib.lib.view.photoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evvinex.lxb.R;
import com.evvinex.yoyolib.lib.help.BitmapDispose;
import com.evvinex.yoyolib.lib.help.FileLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class PicturePreviewActivity extends Activity{

	private Context context=null;
	private ArrayList<String> img_arr=new ArrayList<String>();
	
	/**
	 * Start page index; index 0 is shown as "1/total".
	 */
	int position =0;
	SamplePagerAdapter adapter = null;
	
	/**
	 * Prepended to cache file names by plain concatenation, so no separator is added between it
	 * and the hash.
	 */
	private String save_path="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, which is why this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgpreview);
		context=this;
		
		Bundle extras=getIntent().getExtras();
		if (extras!=null) {
			// This is null when the key is absent, and the check below handles that case.
			img_arr=extras.getStringArrayList("img_arr");
			
			if (img_arr==null || img_arr.size()==0) {
				Toast.makeText(context, "未获取到图片",Toast.LENGTH_SHORT).show();
				finish();
				return;
			}else{
				// A missing "position" extra reads as 0, which is the first page.
				position=extras.getInt("position");
				save_path= extras.getString("path");
				init();
			}
			
		}else{
			Toast.makeText(context, "获取数据为空！",Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}
	
	private TextView title_tv;
	public void init(){
		LinearLayout back_lay = (LinearLayout) findViewById(R.id.close_this_page);
		title_tv=(TextView) findViewById(R.id.title_tv);
		context = this;
		
		ViewPager pager = (HackyViewPager) findViewById(R.id.previewviewpager);
		adapter= new SamplePagerAdapter(img_arr);
		pager.setAdapter(adapter);

		try {
			// The title is set here, so the start label is correct whether or not setCurrentItem
			// below triggers onPageSelected.
			title_tv.setText((position+1)+"/"+img_arr.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				title_tv.setText((arg0+1)+"/"+img_arr.size());
			}
		});
		pager.setCurrentItem(position);
		back_lay.setOnClickListener(v -> finish());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	class SamplePagerAdapter extends PagerAdapter{
		
		private ArrayList<String> imgurlArray;
		private View mCurrentView;
		
		public SamplePagerAdapter(ArrayList<String> imgurlArray){
			this.imgurlArray=imgurlArray;
		}
		
		
		/**
		 * Records the page object that ViewPager reports as current, so that getPrimaryItem can
		 * return it.
		 */
		public void setPrimaryItem(ViewGroup container, int position,   
                Object object) {  
          mCurrentView = (View) object;  
      }
      
      public View getPrimaryItem() {  
              return mCurrentView;  
      }
		

		@Override
		public int getCount() {
			// A null list yields zero pages instead of throwing.
			if (imgurlArray == null) {  
                return 0;  
            } else {  
                   return imgurlArray.size();   
               }  
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The layout is inflated without a parent and attached full-size to the container
			// after loading starts.
			View imageLayout = inflater.inflate(R.layout.viewpager_item, null);
			final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.iv_photo);
			final TextView progress_tv = (TextView) imageLayout.findViewById(R.id.load_img_progress);
			final RelativeLayout Progress_lay = (RelativeLayout) imageLayout.findViewById(R.id.Progress_lay);
			
			try {
				// The progress views are hidden by default, and only the download branch shows
				// them.
				Progress_lay.setVisibility(View.GONE);
				progress_tv.setVisibility(View.GONE);
				progress_tv.setText("0%");
				File local_img = new File(get_img_path(imgurlArray.get(position)));
				if(local_img.exists()){
					// A cached copy wins over the source, so a page downloaded once is later
					// decoded from disk, using 1024 as the size argument to BitmapDispose.
					photoView.setImageBitmap(BitmapDispose.getBitmapWithWidth(local_img.getPath(), 1024));
				}else{
					// If there is no cache hit, the source string itself is tried as a local file
					// path.
					File temp1 = new File(imgurlArray.get(position));
					if(temp1.exists()){
						photoView.setImageBitmap(BitmapDispose.getBitmapWithWidth(temp1.getPath(), 1024));
					}else{
						try {
							progress_tv.setVisibility(View.VISIBLE);
							Progress_lay.setVisibility(View.VISIBLE);
							// The download target is the same cache path checked above, so the
							// next instantiation of this page takes the cached branch.
							new FileLoader().loadNetFile(imgurlArray.get(position), get_img_path(imgurlArray.get(position)), new FileLoader.FileProgressCallBack(){

								@Override
								public void fileLoaded(boolean blSuccess, String url, String filePath) {
									
									try {
										Log.e("test","下载完成："+ url+"地址:"+imgurlArray.get(position));
										
										Bitmap bm = BitmapDispose.getBitmapWithWidth(filePath, 1024);
										
										photoView.setImageBitmap(bm);
										
										Progress_lay.setVisibility(View.GONE);
										progress_tv.setVisibility(View.GONE);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void fileLength(String url, long length) {
								}

								@Override
								public void fileProgress(long len, long current) {
									// For example, current 512 of len 2048 gives 25.0, which is
									// shown as "25%".
									double progress = ((double) current / (double) len) * 100;// 换算成百分比
									int progress2= (int) progress;
									// Zero progress leaves the "0%" text set earlier.
									if(progress2>0)
										progress_tv.setText(progress2+"%");
								}});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			
			container.addView(imageLayout, ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT);
			photoView.setOnLongClickListener(new View.OnLongClickListener(){
				
				@Override
				public boolean onLongClick(View arg0) {
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page is identified by the inflated view itself, because instantiateItem returns
			// that view as the page object.
			return view == object;
		}
	}
	
		
	/**
	 * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters, or null if the
	 * digest or charset is unavailable.
	 */
	public static String stringToMD5(String plainText) {
		byte[] secretBytes = null;
		try {
			secretBytes = MessageDigest.getInstance("MD5").digest(plainText.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		StringBuilder md5code = new StringBuilder(secretBytes.length * 2);
		for (byte b : secretBytes) {
			// Masking maps a signed byte to 0–255; for example, 10 gives "a", which is padded to
			// "0a" so that every byte yields two characters.
			int value = b & 0xff;
			if (value < 16) {
				md5code.append("0");
			}
			md5code.append(Integer.toHexString(value));
		}
		return md5code.toString();
	}

	private String get_img_path(String path){
		return save_path+stringToMD5(path)+path.substring(path.length()-5);
		
	}



}
