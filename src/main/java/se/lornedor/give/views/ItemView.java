/*
 * Fills one product-style row made of an image, a name line and a second line that shows a price
 * or a surname, from plain values, a Product, an Option or a Contact. A caller binds the widgets
 * first with addConvertView or setConvertView, and every setter writes into those fields. Remote
 * images load through Picasso. Contact and avatar images are decoded and cropped on an AsyncTask
 * background thread, then set on the UI thread.
 */
package se.lornedor.give.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.grantland.widget.AutofitTextView;

import se.lornedor.give.R;
import se.lornedor.give.drag.DropSpot;
import se.lornedor.give.model.Contact;
import se.lornedor.give.model.Option;
import se.lornedor.give.model.Product;
import se.lornedor.give.util.ContactFetchController;

public class ItemView {

    /**
     * These widget fields stay null until addConvertView or setConvertView runs, so a setter
     * called before that throws a NullPointerException.
     */
    public SquaredImageView imageView;
    public AutofitTextView nameView;
    public TextView priceView;


    private Context context;
    private LayoutInflater inflater;
    private View view;


    /**
     * Only the inflater is prepared here, and no row exists until a bind method is called.
     */
    public ItemView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ItemView(Context context, DropSpot dropSpot) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflating with a non-null root attaches the row to group and returns group itself, so the
     * view field and the lookups that follow search the group's whole subtree.
     */
    public View addConvertView(ViewGroup group) {
        view = inflater.inflate(R.layout.item_product, group);
        imageView = (SquaredImageView) view.findViewById(R.id.image);
        nameView = (AutofitTextView) view.findViewById(R.id.option_name);
        priceView = (TextView) view.findViewById(R.id.option_price);
        return view;
    }


    public void setConvertView(View view) {
        this.view = view;
        imageView = (SquaredImageView) view.findViewById(R.id.image);
        nameView = (AutofitTextView) view.findViewById(R.id.option_name);
        priceView = (TextView) view.findViewById(R.id.option_price);
    }

    public void setValues(int drawable, String name, String val) {
        imageView.setImageResource(drawable);
        nameView.setText(name);
        priceView.setText(val);

    }

    /**
     * Picasso loads url asynchronously and sets the image when it arrives, while both text lines
     * are set at once.
     */
    public void setValues(String url, String name, String val) {


        Picasso.with(context)
                .load(url)
                .into(imageView);
        nameView.setText(name);
        priceView.setText(val);

    }

    /**
     * Only the first option and its first pricing entry are used, so an empty options or pricing
     * list throws here. An amount equal to "FREE" is shown alone in the header colour. Any other
     * amount is joined to its currency, so "49" and "SEK" become "49 SEK" in the price colour.
     */
    public void setValues(Product p) {
        Option o = p.getOptions().get(0);
        Picasso.with(context)
                .load(p.getMedia().getUrl())
                .into(imageView);
        nameView.setText(o.getName());
        if(o.getPricing().get(0).getAmount().equals("FREE")){
            priceView.setTextColor(context.getResources().getColor(R.color.text_header_color));
            priceView.setText(o.getPricing().get(0).getAmount());
        }else{
            priceView.setTextColor(context.getResources().getColor(R.color.product_price_color));
            priceView.setText(o.getPricing().get(0).getAmount() + " " + o.getPricing().get(0).getCurrency());
        }

    }

    /**
     * Uses the same pricing rule as the Product overload, applied to this option's first pricing
     * entry.
     */
    public void setValues(Option o) {
        // Shows the first media entry of the option; an option without media shows no image.
        Picasso.with(context)
                .load(o.getMedia().isEmpty() ? null : o.getMedia().get(0).getUrl())
                .into(imageView);
        nameView.setText(o.getName());
        if(o.getPricing().get(0).getAmount().equals("FREE")){
            priceView.setTextColor(context.getResources().getColor(R.color.text_header_color));
            priceView.setText(o.getPricing().get(0).getAmount());
        }else{
            priceView.setTextColor(context.getResources().getColor(R.color.product_price_color));
            priceView.setText(o.getPricing().get(0).getAmount() + " " + o.getPricing().get(0).getCurrency());
        }

    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setSubName(String name) {
        priceView.setText(name);
    }

    /**
     * The download runs off the UI thread, and a null download is replaced by the default avatar
     * before cropping. Only a non-null crop reaches the image view in onPostExecute.
     */
    public void setCroppedImage(String url) {

        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                Bitmap src = ContactFetchController.getBitmapFromUrl(urls[0]);
                if(src==null) src = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.default_avatar);

                return ContactFetchController.getCroppedBitmap(src);
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                super.onPostExecute(bitmap);

                if (bitmap != null) {
                    setBitmapImage(bitmap);
                }
            }
        }.execute(new String[]{url});

    }

    /**
     * Decodes the drawable in the background, crops it and passes the result to setBitmapImage,
     * which covers a null crop.
     */
    public void setCroppedImage(int resId) {

        new AsyncTask<Integer, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Integer... resIds) {
                Bitmap src =
                        BitmapFactory.decodeResource(context.getResources(),
                                resIds[0]);
                return ContactFetchController.getCroppedBitmap(src);
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                super.onPostExecute(bitmap);

                setBitmapImage(bitmap);
            }
        }.execute(new Integer[]{resId});

    }

    /**
     * The photo lookup for uri runs in doInBackground, and the cropped result is set on the UI
     * thread.
     */
    public void setCroppedImageFromContact(final String uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                Bitmap bitmap = ContactFetchController.getContactPhoto(context,
                        uri);

                //include default contact no image.
                if(bitmap==null) bitmap=BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.default_avatar);

                return ContactFetchController.getCroppedBitmap(bitmap);
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                super.onPostExecute(bitmap);

                setBitmapImage(bitmap);
            }
        }.execute();

    }

    /**
     * Called from onPostExecute on the UI thread. A null bitmap is replaced by the default avatar,
     * which is decoded and cropped on this thread.
     */
    private void setBitmapImage(Bitmap bitmap) {

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(ContactFetchController.getCroppedBitmap(
                    BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.default_avatar)));
        }
    }

    /**
     * Type 1000 reads the contact photo at getImg(), type 1002 shows the question mark drawable,
     * and any other type downloads getImg() as a URL. The first name goes on the name line and the
     * last name on the second line at once, while the image arrives later. A null model leaves the
     * row unchanged.
     */
    public void setValues(Contact model) {
        if (model != null) {
            if (model.getType() == 1000) {

                setCroppedImageFromContact(model.getImg());

            } else if (model.getType() == 1002) {

                setCroppedImage(R.drawable.questionmark_icon);

            } else {
                setCroppedImage(model.getImg());
            }
            setName(model.getfName());
            setSubName(model.getlName());

        }


    }
}
