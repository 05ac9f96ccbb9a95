/*
 * Shows one product fetched from the server and lets the user choose among its options before
 * giving it. onCreate sends an Api.Product request for the "productId" extra through a Volley
 * queue. ApiListener builds the Product, fills a DynamicRadioButtonGroup with each option's title
 * and first price and calls onChange(0), while ApiErrorListener shows an ErrorDialog; each
 * dismisses the loading dialog. onChange updates title, description, total and images for the
 * chosen option and remembers its position, which the give button passes to GiftView with the
 * product id. The queue is stopped in onDestroy.
 */
package se.lornedor.give;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import se.lornedor.give.model.Media;
import se.lornedor.give.model.Option;
import se.lornedor.give.model.Price;
import se.lornedor.give.model.Product;
import se.lornedor.give.util.Api;
import se.lornedor.give.util.ContactFetchController;
import se.lornedor.give.util.GiveApplication;
import se.lornedor.give.views.DynamicRadioButtonGroup;
import se.lornedor.give.views.ErrorDialog;
import se.lornedor.give.views.ImageSlider;

public class ProductActivity extends FragmentActivity implements DynamicRadioButtonGroup.OnChangeListener {


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

      getMenuInflater().inflate(R.menu.product, menu);

      return true;
  }

  private DynamicRadioButtonGroup radioButtonGroup;
  private TextView total  ;
  private TextView productOptionTitle;
  private TextView productOptionDescription;
  private Resources res;
  private Product product;
  private Option  option;
  private Price   price;
  private Bundle  extras;
  private ProgressDialog pd;
  private RadioGroup     radioGroup;
  private ApiErrorListener mApiErrorListener;
  private ApiListener mApiListener;
  private ImageView productImage;
  private LinearLayout slideLayout;
  /**
   * Position of the selected option, 0 until the user changes it; sent on as "optionId".
   */
  private int optionPos = 0;
  private ImageSlider imageSlider;
  private RequestQueue queue;


  @Override protected void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.fragment_product);
      getActionBar().setDisplayHomeAsUpEnabled(true);
      res  = getResources();
      mApiErrorListener = new ApiErrorListener();
      mApiListener = new ApiListener();
      total = (TextView)findViewById(R.id.totalText);
      productOptionTitle = (TextView)findViewById(R.id.productOptionTitle);
      productOptionDescription =(TextView)findViewById(R.id.productOptionDescription);

      // Indeterminate dialog, dismissed when the product or its error arrives.
      pd = ProgressDialog.show(this, "", res.getString(R.string.loading), true);
      extras = getIntent().getExtras();

      slideLayout = (LinearLayout)findViewById(R.id.slider_layout);

      queue = Volley.newRequestQueue(this);

      Api.AuthJsonObjectRequest jsObjRequest;
      // The launching intent must carry extras holding "productId"; extras is used without a null
      // check.
      jsObjRequest = new Api.Product(extras.getString("productId"),mApiListener,mApiErrorListener);
      queue.add(jsObjRequest);

      Button button= (Button)findViewById(R.id.giveProductButton);
      button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // The extras bundle that started this screen is forwarded, with the product id and
              // the chosen option position added.
              Intent i = new Intent(ProductActivity.this, GiftView.class);
              extras.putString("productId",product.getId());
              extras.putInt("optionId",optionPos);
              i.putExtras(extras);
              startActivity(i);
          }
      });



  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

      ContactFetchController.optionItemSelected(this,item);

      return super.onOptionsItemSelected(item);
  }
  @Override
  protected void onDestroy() {
      // Stopping the queue halts its dispatching, so requests not yet handled are not processed
      // after the activity ends.
      queue.stop();
      super.onDestroy();
  }

  @Override
  protected void onResume() {
      super.onResume();
      if(!GiveApplication.hasAccessToken()){
          Intent intent = new Intent(this,MainActivity.class);
          startActivity(intent);
          finish();
      }
  }

    /**
     * Called by the radio group on a change and once by ApiListener with position 0; only the
     * option's first pricing entry feeds the total.
     */
    public void onChange(int position) {
        option = product.getOptions().get(position);
        productOptionTitle.setText(option.getName());
        showImage(option);
        price = option.getPricing().get(0);
        optionPos = position;
        String pr  = price.getAmount() + " " + price.getCurrency();
        pr = pr.trim();
        // Only a total that trims to exactly "FREE" is shown coloured; otherwise, e.g. amount 100
        // with currency "kr", the text is "Total : 100 kr".
        if( ! pr.equals("FREE")){
            total.setText("Total : "+pr);
        }else{
            total.setText(getSpannedText(pr));
        }
        // The option description is HTML and is rendered through Html.fromHtml.
        productOptionDescription.setText(Html.fromHtml(option.getDescription()));

    }

    private Spanned getSpannedText(String pr){
        StringBuffer html=new StringBuffer();
        // The colour attribute gets the colour resource's integer value written as decimal text.
        html.append("Total :  <font color='"+ getResources().getColor(R.color.text_header_color)+"'>");
        html.append(pr);
        html.append("</font>");
        return Html.fromHtml(html.toString());
    }
    private void showImage(final Option option_){
        List<Media> medias = option_.getMedia();
        // Zero or one media use a single ImageView, empty for zero. Several media use a slider
        // that is created once and then updated.
        if(medias.size() <= 1 ){
            if(productImage == null){
                getLayoutInflater().inflate(R.layout.product_image_view, slideLayout);
                // The slider's pages share the id, so the new view is taken by its place.
                productImage = (ImageView)slideLayout.getChildAt(slideLayout.getChildCount() - 1);
            }
            // The bitmap is fetched on a background thread and set as the view's background back
            // on the main thread.
            new AsyncTask<String, Void, Drawable>() {
                protected Drawable doInBackground(String... urls) {
                    return new BitmapDrawable(ContactFetchController.getBitmapFromUrl(urls[0]));
                }
                protected void onPostExecute(Drawable image) {
                    super.onPostExecute(image);
                    productImage.setBackground(image);
                }
            }.execute(medias.isEmpty() ? null : medias.get(0).getUrl());


        }else{
            if(imageSlider == null){
                imageSlider = new ImageSlider(this,getSupportFragmentManager());
                // The slider view is added once; later options with several media reuse it through
                // updateSlider.
                slideLayout.addView(imageSlider.getView(medias));
            }else{
                imageSlider.updateSlider(medias);
            }
        }
        // Only the single image or only the slider shows, whichever this option uses.
        for (int i = 0; i < slideLayout.getChildCount(); i++)
            slideLayout.getChildAt(i).setVisibility((slideLayout.getChildAt(i) == productImage) == (medias.size() <= 1) ? View.VISIBLE : View.GONE);
    }

    private class ApiErrorListener implements Response.ErrorListener{
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            pd.dismiss();
            // The Volley error is handed to an ErrorDialog for display.
            new ErrorDialog(ProductActivity.this).setEroor(volleyError);
        }
    }
    private class ApiListener implements Response.Listener<JSONObject>{
        @Override
        public void onResponse(JSONObject jsonObject) {

            product = new Product(jsonObject);
            // The product needs at least one option, and each option at least one pricing entry,
            // or these get(0) calls throw.
            option  = product.getOptions().get(0);
            price   = option.getPricing().get(0);
            showImage(option);
            radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            ArrayList<DynamicRadioButtonGroup.Options> radioValuesPrice  = new ArrayList<DynamicRadioButtonGroup.Options>();
            // One radio entry per option in list order, so a radio position equals the index into
            // product.getOptions() that onChange uses.
            for(int i = 0;i < product.getOptions().size();i++){
                radioValuesPrice.add(new DynamicRadioButtonGroup.Options(product.getOptions().get(i).getTitle(),
                        product.getOptions().get(i).getPricing().get(0).getAmount()+" "
                                +product.getOptions().get(i).getPricing().get(0).getCurrency()));
            }
            radioButtonGroup = new DynamicRadioButtonGroup(ProductActivity.this,radioValuesPrice);
            radioButtonGroup.setOnChangeListener(ProductActivity.this);
            radioGroup.addView(radioButtonGroup);
            productOptionTitle.setText(option.getName());
            // Selecting option 0 fills title, description, total and image for the first display.
            onChange(0);
            // The loading dialog is closed only after the option controls have been built.
            if ( pd != null ){
                pd.dismiss();
            }

        }
    }
}
