/*
 * Shows the user's past orders as a list that grows page by page from the order-list API, using
 * one Volley queue. onCreate shows a progress dialog and attaches a scroll listener that asks for
 * more orders after the last one loaded. It then sends the first request. ApiListener turns each
 * result into a LocHistory, appends it to the list that the adapter also holds, and refreshes the
 * adapter. ApiErrorListener dismisses the dialog and shows an error dialog. Tapping a row opens
 * OrderConformActivity with that order's id.
 */
package se.lornedor.give;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lornedor.give.model.History;
import se.lornedor.give.util.Api;
import se.lornedor.give.util.ContactFetchController;
import se.lornedor.give.util.GiveApplication;
import se.lornedor.give.views.ErrorDialog;

public class HistoryActivity extends Activity implements AdapterView.OnItemClickListener
{
	private ProgressDialog pd;
	private ListView listView;
	/**
	 * Shared by the adapter, the paging callback and the click handler, with rows kept in the
	 * order responses arrive.
	 */
	private ArrayList<LocHistory> locHistories;
	private HistoryAdapter historyAdapter;
	private Resources res;
	private String prev;
	private String next;
	private Boolean eof;
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_view);
		res = getResources();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		queue = Volley.newRequestQueue(this);
		try
		{
			pd = new ProgressDialog(this);
			pd = pd.show(this, "", res.getString(R.string.loading), true);
			pd.show();
		}
		catch (Exception e)
		{
			pd.cancel();
		}
		listView = (ListView) findViewById(R.id.history_list);
		listView.setOnScrollListener(new InfiniteScrollListener(10)
		{
			@Override
			public void loadMore(int page, int totalItemsCount)
			{
				// Continues the list from the last loaded order by sending its orderId as the
				// before parameter; locHistories is read at call time, so assigning it after this
				// listener is set is fine.
				Api.AuthJsonObjectRequest historyPaging = new Api.OrderList(new ApiListener(), new ApiErrorListener(), "before="+locHistories.get(locHistories.size() -1 ).orderId);
				queue.add(historyPaging);
			}
		});
		locHistories = new ArrayList<>();
		// The adapter is given this same list instance, so rows appended in ApiListener appear
		// once notifyDataSetChanged is called.
		historyAdapter = new HistoryAdapter(this, locHistories);
		listView.setAdapter(historyAdapter);
		listView.setOnItemClickListener(this);
		Api.AuthJsonObjectRequest jsObjRequest = new Api.OrderList(new ApiListener(), new ApiErrorListener());
		// Only the first request gets a 10000 ms timeout with zero retries; paging requests keep
		// the default policy.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		Intent intent = new Intent(this, OrderConformActivity.class);
		// Row position i indexes locHistories directly because the adapter is backed by that list.
		intent.putExtra("orderId", locHistories.get(i).orderId);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.product, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		ContactFetchController.optionItemSelected(this, item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (!GiveApplication.hasAccessToken())
		{
			// Without an access token the user is sent to MainActivity, and finish keeps this
			// screen out of the back stack.
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stops the queue's dispatchers so queued requests are not processed after the activity is
		// destroyed.
		queue.stop();
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		// Cancelling here covers every exit, including the redirect from onResume.
		pd.cancel();
		super.finish();
	}
	
	private class ApiListener implements Response.Listener<JSONObject>
	{
		@Override
		public void onResponse(JSONObject response)
		{
			try
			{
				int count = response.getInt("count");
				Log.e(" his", "" + count);
				JSONArray results = response.getJSONArray("results");
				// getString throws JSONException when a key is absent, so all four pagination keys
				// must be present before any result is added.
				Log.d("Pagination: after", response.getString("after"));
				Log.d("Pagination: prev", response.getString("prev"));
				Log.d("Pagination: before", response.getString("before"));
				Log.d("Pagination: next", response.getString("next"));

				// An empty page removes the scroll listener, which ends paging.
				if (results.length() == 0)
				{
					listView.setOnScrollListener(null);
				}

				for (int i = 0; i < results.length(); i++)
				{
					// Each entry has its own try, so one entry that fails to convert is skipped
					// and the rest still load.
					try
					{
						locHistories.add(new LocHistory(new History(results.getJSONObject(i))));
						historyAdapter.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				pd.dismiss();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{

			}
		}
	}

	private class ApiErrorListener implements Response.ErrorListener
	{
    public void onErrorResponse(VolleyError error) {
      pd.dismiss();
      new ErrorDialog(HistoryActivity.this).setEroor(error);
  	}
	}
	
	private class HistoryAdapter extends ArrayAdapter<ArrayList<History>>
	{
		private ArrayList<LocHistory> values;
		private LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public HistoryAdapter(Context context, ArrayList values)
		{
		  super(context, R.layout.history_item, values);
			this.values = values;
		}

		@Override
		public View getView(final int position, View hview, ViewGroup parent)
		{
			// A new row view is inflated on every call and hview is not reused, so each call also
			// starts its own image download.
			View view = mInflater.inflate(R.layout.history_item, parent, false);
			final Holder holder = new Holder(position, view);
			final LocHistory his = values.get(position);
			holder.textView.setText(his.getSpannedText());
			view.setTag(holder);
			// Downloads and compresses the product image off the main thread; the bitmap is
			// applied on the main thread and only when it is not null.
			new AsyncTask<Holder, Void, Bitmap>()
			{
				Holder holder;

				@Override
				protected Bitmap doInBackground(Holder... holders)
				{
					holder = holders[0];
					Bitmap b = ContactFetchController.getBitmapFromUrl(his.productImageUrl);
					b = ContactFetchController.CompressImage(b);
					return b;
				}

				@Override
				protected void onPostExecute(Bitmap bitmap)
				{
					super.onPostExecute(bitmap);
					if (position == holder.pos)
						if(bitmap!=null)
							holder.imageView.setImageBitmap(bitmap);
				}
			}.execute(holder);
			return view;
		}

		private class Holder
		{
			int pos;
			TextView textView;
			ImageView imageView;
			private LinearLayout layout;

			public Holder(int position, View view)
			{
				pos = position;
				textView = (TextView) view.findViewById(R.id.gave_text);
				imageView = (ImageView) view.findViewById(R.id.product_image);
				layout = (LinearLayout) view.findViewById(R.id.layout);
				// The first row gets the top border, the last row the bottom border and all others
				// the middle border; a single row counts as first.
				if (position == 0)
				{
					layout.setBackgroundResource(R.drawable.history_top_border);
				}
				else if (position == (getCount() - 1))
				{
					layout.setBackgroundResource(R.drawable.history_bottom_border);
				}
				else
					layout.setBackgroundResource(R.drawable.history_border);
			}
		}
	}

	class LocHistory
	{
		String orderId, productName, gaveTo, price, productImageUrl;

		private LocHistory(History h)
		{
			orderId = h.getId();
			productName = h.getOption().getName();
			gaveTo = h.getDelivery_name();
			try
			{
				// Strips the literal text null and surrounding space, so a name with a trailing
				// null loses it; the catch covers a null delivery name.
				gaveTo = gaveTo.replace("null", "").trim();
			}
			catch (Exception e)
			{

			}
			if (gaveTo == null || gaveTo.isEmpty())
				gaveTo = h.getPhone();
			price = h.getAmount() + " " + h.getCurrency();
			// trim drops the trailing space when the currency is empty.
			price = price.trim();
			// Uses the first media entry's URL; an option without media has no image.
			productImageUrl = h.getOption().getMedia().isEmpty() ? null : h.getOption().getMedia().get(0).getUrl();
		}

		private Spanned getSpannedText()
		{
			// Builds HTML that reads gave, product, to, recipient, a line break, then price, with
			// the product and recipient in their own colours; Html.fromHtml turns it into styled
			// text.
			StringBuffer stringBuffer = new StringBuffer(res.getString(R.string.gave) + " <font color='#ee2262'>");
			stringBuffer.append(productName).append("</font> " + res.getString(R.string.to) + " <font color='#c8c8c8'>").append(gaveTo).append("</font><br> " + res.getString(R.string.price) + ": ");
			// Only a price exactly equal to FREE is wrapped in the header text colour.
			if (!price.equals("FREE"))
			{
				stringBuffer.append(price);
			}
			else
			{
				stringBuffer.append("<font color='").append(getResources().getColor(R.color.text_header_color)).append("'>").append(price).append("</font>");
			}
			return Html.fromHtml(stringBuffer.toString());
		}
	}

}
