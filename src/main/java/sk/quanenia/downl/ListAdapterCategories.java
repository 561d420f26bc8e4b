/*
 * Renders category names as rows, recycling views through a ViewHolder and giving the free sheet
 * music category a dedicated colour.
 */
package sk.quanenia.downl;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sk.quanenia.R;

public class ListAdapterCategories extends ArrayAdapter<String>{
	private LayoutInflater inflater;
	/**
	 * Static, so each new adapter replaces the list that every instance's getView reads from.
	 */
	public static ArrayList<String> items = null;
	private Context context;
	
	public ListAdapterCategories(Context context, int textViewResourceId, ArrayList<String> items) {
		super(context, textViewResourceId, items);
		ListAdapterCategories.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			
        if (convertView != null) {            	            
            holder = (ViewHolder) convertView.getTag();
        } else {
        	convertView = inflater.inflate(R.layout.list_item_category, null);
            holder = new ViewHolder();			
			holder.category = (TextView) convertView.findViewById(R.id.country);
			// The inflated text colours are saved so that a recycled row that was highlighted can
			// be reset.
			holder.defaultColors = holder.category.getTextColors();
			
			convertView.setTag(holder);
        }
		
		// free sheet music categories are highlighted
		if(items.get(position).equals("Noty zadarmo") || items.get(position).equals("Free sheet music") || items.get(position).equals("Noty zdarma")) {
			holder.category.setTextColor(context.getResources().getColor(R.color.free_sheet_red));
		} else {
			holder.category.setTextColor(holder.defaultColors);
		}
		
		holder.category.setText(items.get(position));
		
        return convertView;
	}
	
	private static class ViewHolder {
		TextView category;
		ColorStateList defaultColors;
	}
}
