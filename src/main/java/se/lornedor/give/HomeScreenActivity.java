/*
 * Home screen where the user picks a product from a grid and a recipient, by tapping or by
 * dragging a product onto the gift slot or a footer target. onCreate wires the drag layer, fills
 * the grid from the Products API, builds the gift and contact slots, the footer menu and the
 * birthday prompt. When the activity starts with extras, changeSetting applies them as the
 * recipient. The field product is set on long-press, and the bundle b collects recipient and
 * product extras that are passed on to GiftView or ProductActivity. Static flags coordinate drag
 * callbacks, clicks and lifecycle. Picker results arrive in onActivityResult and either open the
 * gift flow for a held product or show the chosen recipient.
 */
package se.lornedor.give;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lornedor.give.drag.DragController;
import se.lornedor.give.drag.DragLayer;
import se.lornedor.give.drag.DragSource;
import se.lornedor.give.drag.DropSpot;
import se.lornedor.give.model.Constants;
import se.lornedor.give.model.Contact;
import se.lornedor.give.model.Product;
import se.lornedor.give.util.Api;
import se.lornedor.give.util.ContactFetchController;
import se.lornedor.give.util.GiveApplication;
import se.lornedor.give.views.BirthdayView;
import se.lornedor.give.views.ErrorDialog;
import se.lornedor.give.views.FooterMenu;
import se.lornedor.give.views.ItemView;
import se.lornedor.give.views.ProductAdapter;
import se.lornedor.give.views.SquaredImageView;

public class HomeScreenActivity extends Activity implements View.OnClickListener
{
	public static final boolean Debugging = false;
	/**
	 * Static, so these flags are shared by every instance of this activity.
	 */
	private static boolean IS_DROP = false, isDrag = false, isClick = false;
	private LinearLayout viewLayout;
	private LinearLayout contactLayout;
	private LinearLayout footer;
	private LinearLayout giftLayout;
	private ItemView contactView;
	private ItemView giftView;
	private DropSpot giftDropSpot;
	private FooterMenu footerMenu;
	private ProductAdapter adapter;
	private Bundle b;
	private DragController mDragController;
	private DragLayer mDragLayer;
	private Contact contact;
	private Product product;
	private ArrayList<Product> mProducts = new ArrayList<>();
	private RequestQueue queue;
	DragController.DragListener dragListener = new DragController.DragListener()
	{

		@Override
		public void onDragStart(DragController dragController, DragSource dragSource, Object dragInfo, int dragAction)
		{
			dragController.onTouchAnim(0);
			isDrag = true;
		}

		@Override
		public void onDragEnd(DragController dragController)
		{
			// When a click arrived during the drag, onClick set isClick, so product survives for
			// that click and the flag is reset; otherwise the dragged product is dropped.
			dragController.onTouchAnim(3);
			isDrag = false;
			if (!isClick)
				product = null;
			else
				isClick = false;
		}
	};

  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l)
		{
			// This local shadows the field, so a plain tap never changes the held product.
			Product product=adapter.getItem(pos);
			Intent intent = new Intent(HomeScreenActivity.this, ProductActivity.class);
			// b may already hold recipient extras, which travel along with the productId.
			b.putString("productId", product.getId());
			intent.putExtras(b);
			startActivity(intent);
		}
	};

	private boolean isResult = false, viewVisible = false;
	private boolean mLongClickStartsDrag = true;
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id)
		{
			// The product is stored before the drag starts so drop targets and onActivityResult
			// can use it. A drag starts only in long-click mode while the view is in touch mode.
			product = mProducts.get(position);
			mDragController.setTouchView(v);
			return mLongClickStartsDrag ? v.isInTouchMode() ? startDrag(v) : false : false;
		}
	};
	View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent ev)
		{
			boolean handledHere = false;
			final int action = ev.getAction();
			// A drag on touch-down happens only when long-click mode is off; the field is
			// initialised true and not reassigned here.
			if (mLongClickStartsDrag == false)
			{
				if (action == MotionEvent.ACTION_DOWN)
					handledHere = startDrag(v);
			}
			return handledHere;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);

		mDragController = new DragController(this);
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mDragLayer.setDragController(mDragController);

		adapter = new ProductAdapter(this, R.layout.item_product, mProducts);
		// Null when the activity was started without extras.
		b = getIntent().getExtras();
		viewLayout = (LinearLayout) findViewById(R.id.view_layout);
		giftLayout = (LinearLayout) findViewById(R.id.gift);
		contactLayout = (LinearLayout) findViewById(R.id.contactView);
		footer = (LinearLayout) findViewById(R.id.footer);  
		viewLayout.setVisibility(View.GONE);
		giftView = new ItemView(this);
		LinearLayout giftConvertView = (LinearLayout) giftView.addConvertView(null);
		giftDropSpot = new DropSpot(this, giftConvertView);
		// Giving the gift slot the id view_layout routes its clicks and drops to the view_layout
		// case in onClick.
		giftDropSpot.setId(R.id.view_layout);
		giftDropSpot.setOnClickListener(this);
		giftDropSpot.setup(mDragLayer, mDragController);
		giftDropSpot.setDragStatic(false);
		giftDropSpot.setOnDragListener(dragListener);
		giftView.imageView.setBackgroundColor(getResources().getColor(R.color.button_icon));
		giftView.setSubName("gift");
		giftLayout.addView(giftDropSpot);
		contactView = new ItemView(this);
		LinearLayout contactConvertView = (LinearLayout) contactView.addConvertView(null);
		contactLayout.addView(new DropSpot(this, contactConvertView));
		GridView gridview = (GridView) findViewById(R.id.gridview);
		footerMenu = new FooterMenu(this, footer);
		footerMenu.setOnClickListener(this);
		footerMenu.setupDropTarget(mDragLayer, mDragController);
		footerMenu.setOnDragListener(dragListener);
		gridview.setAdapter(adapter);
		gridview.setOnTouchListener(onTouchListener);
		gridview.setOnItemLongClickListener(onItemLongClickListener);
		gridview.setOnItemClickListener(onItemClickListener);

		queue = Volley.newRequestQueue(this);
		Api.AuthJsonObjectRequest jsObjRequest = new Api.Products(new ApiListener(), new Response.ErrorListener() {
      public void onErrorResponse(VolleyError error) {
        new ErrorDialog(HomeScreenActivity.this).setEroor(error);
			}
		});
		queue.add(jsObjRequest);
		// The Products response is delivered later on the main thread, so this clear runs before
		// any products are added.
		adapter.clear();
		sendBroadcast(new Intent(this, DateChangeReceiver.class));
		// The prompt for the nearest birthday goes above the grid while reminders are on.
		new BirthdayView(this).fetchView(getLayoutInflater(), new BirthdayView.OnBirthdayFindListener()
		{
			@Override
			public void OnBirthdayFind(List<Contact> list, View view, boolean isNotify)
			{
				if (isNotify)
					((LinearLayout) findViewById(R.id.birthday_prompt)).addView(view);
			}
		});
		// Extras become the recipient; otherwise an empty bundle gives later putString and putInt
		// calls a target.
		if (b != null)
		{
			changeSetting(b);
		}
		else
		{
			b = new Bundle();
		}
	}

  /**
   * The parameter shadows the field, hence this.b when merging. Type 1000 reads a contact from the
   * data URI and, when it has more than one number, asks PhoneChooserActivity with request 1004.
   * Type 1004 uses the chosen phone_no, and type 1002 builds a bare contact.
   */
  private void changeSetting(Bundle b)
	{
		contact = new Contact(b);
		IS_DROP = true;
		viewLayout.setVisibility(View.VISIBLE);
		if (contact.getType() == 1000)
		{
			contact = new Contact(getContentResolver(), Uri.parse(b.getString("data")));
			if (contact.getNoOfContact() > 1)
			{
				Intent intent = new Intent(this, PhoneChooserActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, 1004);
			}
		}
		if (contact.getType() == 1004)
			contact = new Contact(getContentResolver(), Uri.parse(b.getString("data")), b.getString("phone_no"));
		else if (contact.getType() == 1002)
			contact = new Contact(1002);

		contactView.setValues(contact);
		if (!contact.getfName().isEmpty())
			giftView.setName(contact.getfName() + "'s");
		else
			giftView.setName("");
		this.b = contact.getBundle(this.b);
	}

	public boolean startDrag(View v)
	{
		try
		{
			View dragInfo = v;
			// The drag shows a clone of the item's image while the grid cell stays in place; the
			// cell view itself travels as dragInfo.
			SquaredImageView imageView = ((SquaredImageView) v.findViewById(R.id.image));
			SquaredImageView dragObject = imageView.getClone();
			mDragController.startDrag(dragObject, mDragLayer, dragInfo, DragController.DRAG_ACTION_MOVE);
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		// Returns true even when cloning fails, so the touch or long-press is still consumed.
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Constants.isValidToken(this);
		// Without an access token the user goes to StartActivity and this screen finishes.
		if (!GiveApplication.hasAccessToken())
		{
			startActivity(new Intent(this, StartActivity.class));
			finish();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// The recipient panel stays open only while IS_DROP is set; changeSetting sets it and
		// onPause clears it.
		if (!IS_DROP)
		{
			viewLayout.setVisibility(View.GONE);
			setViewVisible(false);
		}
		product = null;
		// The bundle is kept once after a result and reset on any other restart.
		if (!isResult)
			b = new Bundle();
		else
			isResult = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// GiftView is the default target; an unknown request code or a non-OK result sets i to
		// null so nothing is launched.
		Intent i = new Intent(this, GiftView.class);
		isResult = true;
		switch (requestCode)
		{
			case 1001:
			{
				if (resultCode == RESULT_OK)
				{
					b = data.getExtras();
					// Request 1001 replaces the bundle with the returned extras and tags it with
					// res 1001; request 1002 keeps the bundle and only adds the tag.
					b.putInt("res", 1001);
				}
			}
			break;
			case 1004:
			{
				if (resultCode == RESULT_OK)
				{
					b = data.getExtras();
				}
			}
			break;
			case 1000:
			{
				if (resultCode == RESULT_OK)
				{
					b = data.getExtras();
				}
			}
			break;
			case 1002:
			{
				if (resultCode == RESULT_OK)
				{
					b.putInt("res", 1002);
				}
			}
			break;
			default:
			{

				i = null;
			}
		}
		if (resultCode != RESULT_OK)
			i = null;
		if (i != null)
		{
			// With a held product the gift flow opens: ProductActivity when it has more than one
			// option, so 3 options lead there and 1 option leads to GiftView.
			if (product != null)
			{
				if (product.getOptions().size() > 1)
					i = new Intent(this, ProductActivity.class);
				b.putString("productId", product.getId());
				i.putExtras(b);
				startActivity(i);
			}
			else
			{
				if (resultCode == RESULT_OK)
				{
					// With no held product the returned extras become the recipient shown in the
					// panel.
					viewLayout.setVisibility(View.VISIBLE);
					setViewVisible(true);
					changeSetting(b);
				}
			}
		}
		// The held product is cleared after every result.
		product = null;
	}

	@Override
	protected void onDestroy()
	{
		queue.stop();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		IS_DROP = false;
	}

	@Override
	public void onClick(View v)
	{
		// Records whether this click happened mid-drag, for onDragEnd to read.
		isClick = isDrag;
		switch (v.getId())
		{
			case R.id.facebook:
			{
				footerMenu.startFBFriendFetchActivity(HomeScreenActivity.this);
			}
			break;
			case R.id.phone:
			{
				// Without a dragged product, the phone target makes a type 1002 recipient and
				// shows the panel with a question-mark image; with one, it opens the gift flow
				// tagged res 1002.
				if (product == null || !isDrag)
				{
					b.putInt("res", 1002);
					changeSetting(b);
					viewLayout.setVisibility(View.VISIBLE);
					setViewVisible(true);
					contactView.setCroppedImage(R.drawable.questionmark_icon);
				}
				else
				{
					Intent i = new Intent(this, GiftView.class);
					if (product != null)
					{
						if (product.getOptions().size() > 1)
							i = new Intent(this, ProductActivity.class);
						b.putString("productId", product.getId());
						b.putInt("res", 1002);
						i.putExtras(b);
						startActivity(i);
						product = null;
					}
				}
			}
			break;
			case R.id.contact:
			{
				footerMenu.startContactFetchActivity(HomeScreenActivity.this);
			}
			break;
			case R.id.view_layout:
			{
				// Clicks or drops on the gift slot open the gift flow only while a product is
				// held.
				if (product != null)
				{
					Intent i = new Intent(this, GiftView.class);
					if (product.getOptions().size() > 1)
						i = new Intent(this, ProductActivity.class);
					b.putString("productId", product.getId());
					i.putExtras(b);
					startActivity(i);
				}
			}
			break;
			default:
			{
				// Any other view clears the held product.
				product = null;
			}
		}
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
	public void onBackPressed()
	{
		// Back first closes the recipient panel and only then leaves the screen.
		if (viewVisible)
		{
			viewLayout.setVisibility(View.GONE);
			setViewVisible(false);
		}
		else
			super.onBackPressed();
	}

  private void setViewVisible(boolean isVisible)
	{
		viewVisible = isVisible;
		// The gift drop spot's visibility follows the panel.
		giftDropSpot.setVisible(viewVisible);
	}

	private class ApiListener implements Response.Listener<JSONObject>
	{
		@Override
		public void onResponse(JSONObject response)
		{
			try
			{
				JSONArray results = response.getJSONArray("results");
				// Parsed products go straight into the grid adapter; a JSON error is only logged.
				adapter.addAll(Product.fromJson(results));

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
