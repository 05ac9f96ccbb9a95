/*
 * Shows a list of Media as swipeable image pages with a circle page indicator. The constructor
 * only inflates the layout. getView must come next, because it stores the list, creates the
 * SliderAdapter and links the pager to the indicator, and updateSlider uses that adapter. Each
 * page is an ImageFragment that downloads its URL off the main thread and sets the image as its
 * background. updateSlider replaces the list and bumps the update counter, so every page gets a
 * new id and is built again.
 */
package se.lornedor.give.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

import se.lornedor.give.R;
import se.lornedor.give.model.Media;
import se.lornedor.give.util.ContactFetchController;

public class ImageSlider{
	private ViewPager mPager;
	private SliderAdapter sliderAdapter;
	private View view;
	private PageIndicator mIndicator;
	private FragmentManager fm;
	private LayoutInflater inflater;
	private List<Media> medias;
	private int update;
	private Context context;
	
	public ImageSlider(Context context, FragmentManager fm){
		this.context = context;
		this.fm = fm;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.image_slider_layout, null);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
	}
	
	public void updateSlider(List<Media> medias){
		this.medias =medias;
		// The counter feeds getItemId. FragmentPagerAdapter tags its fragments by item id, so new
		// ids make it create fresh fragments instead of reusing the old ones.
		update++;
		sliderAdapter.setCount(medias.size());
		sliderAdapter.notifyDataSetChanged();
		
	}
	
	public View getView(List<Media> medias) {
		// This has to be set before the adapter is built, because the adapter's count field reads
		// medias.size() when it is created.
		this.medias = medias;
		sliderAdapter = new SliderAdapter(fm);
		mPager.setAdapter(sliderAdapter);
		mIndicator.setViewPager(mPager);
		return view;
	}
	
	class SliderAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		/**
		 * The count is taken when the adapter is created, and updateSlider sets it from the new list.
		 */
		private int mCount = medias.size();

		public SliderAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Pages are kept by item id, so each update gives new ids and so new pages.
		 */
		@Override
		public long getItemId(int position) {
			// The update count fills the high 32 bits and the position the low bits. Update 2,
			// position 3 gives (2 << 32) + 3 = 8589934595.
			return ((long) update << 32) + position;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager that every current page is gone, so
			// notifyDataSetChanged rebuilds all of them.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageFragment.newInstance(medias.get(position).getUrl(),context.getResources());
		}

		@Override
		public int getCount() {
			return mCount;
		}

		public void setCount(int count) {
			// Counts outside 1 to 10 are ignored and the old count stays, so an empty list or a
			// list of 12 leaves it as it was. The count read at creation has no such limit.
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getIconResId(int index) {
			// Every page uses the same indicator icon.
			return R.drawable.ic_launcher;
		}
	}

	public static class ImageFragment extends Fragment {
		/**
		 * The URL is kept in a plain field, so it is saved under this key and restored in onCreate
		 * when the system recreates the fragment.
		 */
		private static final String KEY_CONTENT = "SliderFragment:Content";
		String url;

		public static ImageFragment newInstance(String url, Resources res) {
			ImageFragment fragment = new ImageFragment();
			fragment.url = url;
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
				url = savedInstanceState.getString(KEY_CONTENT);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The image view is inflated without a parent, and the pager attaches it when it is
			// returned.
			final ImageView productImage = (ImageView) inflater.inflate(R.layout.product_image_view, null);
			new AsyncTask<String, Void, Drawable>(){
				@Override
				protected Drawable doInBackground(String... url) {
					return new BitmapDrawable(ContactFetchController.getBitmapFromUrl(url[0]));
				}
				
				@Override
				protected void onPostExecute(Drawable img) {
					super.onPostExecute(img);
					productImage.setBackground(img);
				}
				
			}.execute(url);
			
			return productImage;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString(KEY_CONTENT, url);
		}
	}
}
