package se.lornedor.give.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import se.lornedor.give.model.Product;

/**
 * The home grid's adapter: each cell is the given layout, bound to its product through ItemView.
 */
public class ProductAdapter extends ArrayAdapter<Product> {

    private Context context;
    private int layoutId;

    public ProductAdapter(Context context, int layoutId, List<Product> products) {
        super(context, layoutId, products);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        ItemView itemView = new ItemView(context);
        itemView.setConvertView(view);
        itemView.setValues(getItem(position));
        return view;
    }
}
