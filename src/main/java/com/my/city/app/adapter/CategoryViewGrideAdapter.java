/*
 * Supplies grid cells that show a category's icon above its name, one per Category in the list
 * given to the constructor. A cell is styled once, when its layout is inflated, and its holder is
 * stored under a keyed tag so recycled cells reuse it. Each bind sets the name and loads the image
 * URL with Glide. When the URL is missing or empty, a shared placeholder bitmap or the launcher
 * icon is shown instead.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.beans.Category;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CategoryViewGrideAdapter extends BaseAdapter {

    private Context mContext;

    private List<Category> peopleObjects = new ArrayList<>();


    public CategoryViewGrideAdapter(Context context, List<Category> aSubCatArr) {

        mContext = context;
        // Keeps the caller's list reference, so getCount and getItem see later changes the caller
        // makes to it.
        this.peopleObjects = aSubCatArr;

    }

    @Override
    public int getCount() {
        return peopleObjects.size();
    }

    @Override
    public Category getItem(int position) {
        return peopleObjects.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder = new ViewHolder();

        // Text colour, padding, typeface, size and icon size are set only here; recycled views
        // keep them from their first inflation.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.round_menu_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivPeople = view
                    .findViewById(R.id.business_icon_img);
            viewHolder.tvPeopleName = view.findViewById(R.id.rnd_tv);
            viewHolder.tvPeopleName.setTextColor(Constants.font_color);
            // setPadding works in pixels, while the text size below is 14 dp.
            viewHolder.tvPeopleName.setPadding(0,8,0,0);
            viewHolder.tvPeopleName.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.tvPeopleName.setTypeFace("OpenSans-SemiBold.ttf");
            viewHolder.tvPeopleName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // The icon is a 60 dp square, scaled by Global.density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (60* Global.density),
                    (int) (60* Global.density));
            viewHolder.ivPeople.setLayoutParams(params);
            // Keyed setTag needs an application resource id as the key, which R.string.holderTag
            // provides.
            view.setTag(R.string.holderTag, viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag(R.string.holderTag);

        }
        Category peopleObject = getItem(position);

        viewHolder.tvPeopleName.setText(peopleObject.getCategory_name());
        String url = peopleObject.getCategory_image_url();
        // A null or empty URL skips Glide and shows a placeholder at once.
        if (url != null && !url.equalsIgnoreCase("")) {
            // When the shared placeholder bitmap exists, it is Glide's placeholder with no
            // crossfade or explicit cache setting. Otherwise the load crossfades, caches on disk
            // with ALL, and shows the launcher icon meanwhile.
            if (Constants.urlPlaceholder != null) {
                Glide.with(mContext).load(url).placeholder(new BitmapDrawable(mContext.getResources(), Constants.urlPlaceholder)).into(viewHolder.ivPeople);
            }else{
                Glide.with(mContext).load(url).transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory())).diskCacheStrategy( DiskCacheStrategy.ALL ).placeholder(R.drawable.ic_launcher).into(viewHolder.ivPeople);
            }
        } else {
            // Same fallback order as for URL loads: shared bitmap first, then the launcher icon.
            if (Constants.urlPlaceholder != null) {
                viewHolder.ivPeople.setImageDrawable(new BitmapDrawable(mContext.getResources(), Constants.urlPlaceholder));
            } else {
                viewHolder.ivPeople.setImageResource(R.drawable.ic_launcher);
            }
        }

        return view;
    }

    private class ViewHolder {
        public ImageView ivPeople;
        public CustomTextView tvPeopleName;
    }
}
