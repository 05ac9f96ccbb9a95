/*
 * Supplies spinner rows for regions, each showing a country name beside a flag drawable that is
 * looked up by name. The closed spinner and its drop-down list both build rows through
 * getCustomView, so they look the same.
 */
package se.lornedor.give.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import se.lornedor.give.R;
import se.lornedor.give.model.Region;

/**
 * Adapter class extends with ArrayAdapter
 */
public class RegionAdapter extends ArrayAdapter<Region> {

    String TAG = "RegionAdapter";
    /**
     * The same list is handed to the ArrayAdapter superclass, so positions read here match the
     * counts the adapter reports.
     */
    private ArrayList<Region> data;
    public Resources res;
    Region region = null;
    Context mContext;

    public RegionAdapter(Context context, int resource,
                         ArrayList<Region> objects, Resources resLocal) {

        super(context, resource, objects);

        mContext = context;
        /********** Take passed values **********/
        data = objects;
        res = resLocal;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {



        return getCustomView(position, convertView, parent);

    }

    // Inflates a spinner row with the country name and its flag
    public View getCustomView(int position, View convertView, ViewGroup parent) {


        View row;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new row is inflated on every call and convertView is not reused. Passing parent with
        // false applies its layout params without attaching the row.
        row = inflater.inflate(R.layout.country_spinner, parent, false);


        region = null;

        /**** Set values for spinner each row ****/
        region = data.get(position);
        TextView countryText = (TextView) row.findViewById(R.id.country_text);
        countryText.setText(region.getCountryName());

        ImageView ivFlag = (ImageView) row.findViewById(R.id.country_flag);


        // Flag name "SE" resolves to the drawable flag_se. getIdentifier returns 0 when this
        // package has no drawable of that name.
        int flagRes = res.getIdentifier("flag_" + region.getFlagName().toLowerCase(), "drawable", mContext.getPackageName());
        ivFlag.setImageResource(flagRes);


        return row;
    }
}
