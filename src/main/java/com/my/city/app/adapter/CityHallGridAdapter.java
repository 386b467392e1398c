/*
 * Binds CityHall entries to grid cells of the city_hall_grid layout, each with a 120dp circular
 * thumbnail, a name and a title badge. The adapter is its own click listener: each cell carries
 * its position as a tag, and onClick reads it back. onClick then records the pager position in
 * Constants and swaps a CityHallDetailFragment into content_frame, with the entry's id and parent
 * id as arguments. Images load through the shared Universal Image Loader singleton, using options
 * built lazily on the first bind.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.CityHallDetailFragment;
import com.my.city.app.R;
import com.my.city.app.beans.CityHall;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.utils.CircularImageView;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class CityHallGridAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private Fragment frg;
    private List<CityHall> list;
    private LayoutInflater inflator;
    /**
     * Copied into Constants.SubCat_Pos or Constants.Cat_Pos whenever a cell is clicked.
     */
    int pagerPosition;

    private Animation animation;
    // ===========Lazy Loading Stuff===========
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    boolean hasHolder = false;

    public CityHallGridAdapter(Context context, int subPagerPosition,
                               List<CityHall> list, Fragment frg) {
        super();
        this.list = list;
        this.context = context;
        this.frg = frg;
        pagerPosition = subPagerPosition;
        inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // ===========Lazy Loading Stuff===========
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        // A Holder is created only on inflation; on recycled cells the shared field h is refilled
        // by the findViewById calls below.
        if (vi == null) {
            vi = inflator.inflate(R.layout.city_hall_grid, null);
            h = new Holder();
        }
        CityHall pojo = list.get(position);
        h.txt_profile_name = (CustomTextView) vi.findViewById(R.id.txt_profile_name);
        h.txt_profile_designation = (CustomTextView) vi
                .findViewById(R.id.txt_profile_designation);
        h.rl_city_item = vi.findViewById(R.id.rl_city_item);

        h.img_proile = (CircularImageView) vi.findViewById(R.id.img_proile);

        LinearLayout.LayoutParams params_forumLogo = (LinearLayout.LayoutParams) h.img_proile
                .getLayoutParams();
        // Fixes the image at 120dp square; for example, density 3.0 gives 360 pixels per side.
        params_forumLogo.height = (int) (120 * Global.density);
        params_forumLogo.width = (int) (120 * Global.density);

        h.img_proile.setLayoutParams(params_forumLogo);

        h.txt_profile_name.setText(pojo.getCityhall_name());

        h.txt_profile_designation.setText(pojo.getCityhall_title());

        // An empty title makes the badge INVISIBLE rather than GONE, so it still takes its space
        // and every cell keeps the same layout height.
        if (pojo.getCityhall_title().equals("")) {
            h.txt_profile_designation.setVisibility(View.INVISIBLE);
        } else {
            h.txt_profile_designation.setText(pojo.getCityhall_title());
            h.txt_profile_designation.setVisibility(View.VISIBLE);
            h.txt_profile_designation
                    .setBackgroundResource(R.drawable.rounded_blue_shape);
        }

        /* =========INITIALISATION OF IMAGEVIEWS Lazy Loading Library Code=== */

        if (Constants.urlPlaceholder != null) {

            // Same lazy options rule as the list rows, but with 120 as the size argument when a
            // placeholder is set.
            if (!hasHolder) {
                hasHolder = true;
                // ======= Lazy Loading Handling ========
                options = Functions.getDisplayOptions(context, 120, true);
            }
        } else {

            // ======= Lazy Loading Handling ========
            if (options == null)
                options = Functions.getDisplayOptions(context, 0, false);
        }

        imageLoader.displayImage(pojo.getCityhall_thumb(), h.img_proile, options);

        // The position tag goes on the cell, its item view and the image, so onClick finds the
        // index whichever tagged view was tapped.
        h.img_proile.setTag(position);
        vi.setTag(position);
        h.rl_city_item.setTag(position);
        h.rl_city_item.setOnClickListener(this);
        vi.setOnClickListener(this);

        return vi;
    }

    Holder h;

    private class Holder {
        CircularImageView img_proile;
        CustomTextView txt_profile_name;
        CustomTextView txt_profile_designation;
        public View rl_city_item;
    }

    @Override
    public void onClick(View v) {
        // A tag that fails to parse leaves tag at 0, so it opens the first entry; any real
        // position passes the tag >= 0 test.
        int tag = 0;
        try {
            tag = Integer.parseInt(v.getTag() + "");
        } catch (Exception e) {
        }

        if (tag >= 0) {

            // CommonFragment.HAS_SUB decides which shared position field is written.
            if (CommonFragment.HAS_SUB) {
                Constants.SubCat_Pos = pagerPosition;
            } else {
                Constants.Cat_Pos = pagerPosition;
            }

            // The detail fragment receives only the two ids in its arguments, not the CityHall
            // object.
            CityHallDetailFragment cityHallDetailFragment = new CityHallDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("city_hall_id", list.get(tag).getCityhall_id());
            bundle.putString("cityhall_parent_id",
                    list.get(tag).getCityhall_parent_id());
            cityHallDetailFragment.setArguments(bundle);

            // ============Back Stack Code star=====================//
            FragmentManager manager = frg.getActivity().getSupportFragmentManager();

            // When entries exist, pops back to and including the first one, which clears the whole
            // back stack before the new fragment is added.
            if (manager.getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry first = manager
                        .getBackStackEntryAt(0);
                int id = first.getId();
                manager.popBackStack(id,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                frg.getActivity().getSupportFragmentManager().popBackStack();
            }
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.content_frame, cityHallDetailFragment);
            // The back-stack entry is named after the class of the fragment found in content_frame
            // at this moment. That lookup must return a fragment, or getClass throws
            // NullPointerException.
            ft.addToBackStack(
                    manager.findFragmentById(R.id.content_frame).getClass()
                            .getName().toString()).commit();
            // ================ Back Stack Code End ======================//
        }
    }

}
