/*
 * Binds a list of CityHall entries to rows of the city_hall_list_item layout. getView looks up
 * every child view into one shared Holder and tints the call, web and email buttons with the top
 * bar colour. It then shows or hides each action button, social icon, title badge and thumbnail,
 * depending on which fields of the entry are empty and on the layoutStyle and display-type codes.
 * Each visible button stores its row position as a tag, and its click listener reads the tag back
 * to pick the entry and hand its email, phone or URL to a Functions helper. Images load through
 * the shared Universal Image Loader singleton, using display options built lazily on the first
 * bind.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.CityHall;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class CityHallAdapter extends BaseAdapter {

    /**
     * Backing data, read on every count, item and bind call and again by click listeners at click
     * time, so indexes must stay aligned with what the list shows.
     */
    private List<CityHall> list;
    private Context context;
    /**
     * Fragment handed to Functions.openBrowser for the website and social links.
     */
    private Fragment frg;
    private LayoutInflater inflator;
    /**
     * Only the value "4" shows and loads the 72dp thumbnail; any other value hides it.
     */
    String layoutStyle;
    // ===========Lazy Loading Stuff===========
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Set once the placeholder-style options have been built, so later binds reuse them instead of
     * calling Functions.getDisplayOptions again.
     */
    boolean hasHolder = false;

    /**
     * Caches the inflater and initialises the ImageLoader singleton with a default configuration
     * from the context; no rows are built here.
     */
    public CityHallAdapter(Context context, List<CityHall> list,
                           Fragment frg, String layoutStyle) {
        super();
        this.list = list;
        this.context = context;
        this.frg = frg;
        this.layoutStyle = layoutStyle;
        inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // ===========Lazy Loading Stuff===========
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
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
        // Ids follow CityHall.hashCode rather than position, so two entries with equal hash codes
        // share an id.
        return list.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View vi, ViewGroup parent) {
        // A new Holder is created only for freshly inflated rows; recycled rows reuse the shared
        // field h, but every view reference below is looked up again, so h always points at the
        // row being bound.
        if (vi == null) {
            vi = inflator.inflate(R.layout.city_hall_list_item, null);
            h = new Holder();
        }

        final CityHall pojo = list.get(position);

        h.profile_img = (ImageView) vi.findViewById(R.id.img_profile_item);
        LinearLayout.LayoutParams params_forumLogo = (LinearLayout.LayoutParams) h.profile_img
                .getLayoutParams();
        // Fixes the thumbnail at 72dp square; for example, density 1.5 gives 108 pixels per side,
        // and the int cast truncates any fraction.
        params_forumLogo.height = (int) (72 * Global.density);
        params_forumLogo.width = (int) (72 * Global.density);

        h.profile_img.setLayoutParams(params_forumLogo);

        h.txt_profile_name = (CustomTextView) vi
                .findViewById(R.id.txt_profile_name);
        h.txt_profile_designation = (CustomTextView) vi
                .findViewById(R.id.txt_profile_designation);

        h.city_hall_tv_call = (CustomTextView) vi
                .findViewById(R.id.city_hall_tv_call);
        h.city_hall_tv_website = (CustomTextView) vi
                .findViewById(R.id.city_hall_tv_website);
        h.city_hall_email = (CustomTextView) vi
                .findViewById(R.id.city_hall_email);

        h.ll_city_hall_social = (LinearLayout) vi
                .findViewById(R.id.ll_city_hall_social);

        h.img_fb = (ImageView) vi.findViewById(R.id.img_fb);
        h.img_tw = (ImageView) vi.findViewById(R.id.img_tw);
        h.img_linkedin = (ImageView) vi.findViewById(R.id.img_linkedin);
        h.img_insta = (ImageView) vi.findViewById(R.id.img_insta);

        h.contentArrow = vi.findViewById(R.id.contentArrow);

        h.callLayout = vi.findViewById(R.id.callLayout);
        h.callImg = (ImageView) vi.findViewById(R.id.callImg);
        h.webLayout = vi.findViewById(R.id.webLayout);
        h.webImg = (ImageView) vi.findViewById(R.id.webImg);
        h.emailLayout = vi.findViewById(R.id.emailLayout);
        h.emailImg = (ImageView) vi.findViewById(R.id.emailImg);

        // Must run after the call, web and email views are assigned above, because it dereferences
        // each of them.
        updateButtonsTheme(h);

        // With a placeholder URL set, options are built once with 85 and true, and hasHolder
        // blocks any rebuild; without one, options are built with 0 and false only while still
        // null. That branch leaves hasHolder false, so if a placeholder appears later the options
        // are rebuilt once.
        if (Constants.urlPlaceholder != null) {

            if (!hasHolder) {
                hasHolder = true;
                // ======= Lazy Loading Handling ========
                options = Functions.getDisplayOptions(
                        context, 85, true);
            }
        } else {

            // ======= Lazy Loading Handling ========
            if (options == null)
                options = Functions.getDisplayOptions(
                        context, 0, false);
        }

        // layoutStyle must be non-null here; for any value other than "4" no image request is made
        // at all.
        if (layoutStyle.toString().equals("4")) {
            h.profile_img.setVisibility(View.VISIBLE);
            imageLoader.displayImage(pojo.getCityhall_thumb(), h.profile_img, options);

        } else {
            h.profile_img.setVisibility(View.GONE);
        }

        // Each getter tested below is compared with equals, so it must return a non-null string or
        // this throws NullPointerException; an empty value hides the matching button.
        if (pojo.getCityhall_email().equals("")) {
            h.emailLayout.setVisibility(View.GONE);
        } else {
            h.emailLayout.setVisibility(View.VISIBLE);
            // The position travels in the tag, and the listener reads it at click time; for
            // example, tag 3 mails the address of list.get(3).
            h.emailLayout.setTag(position);
            h.emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedIdx = Integer.parseInt(v.getTag().toString());
                    Functions.sendMailTo(context, list.get(selectedIdx).getCityhall_email());
                }
            });
        }

        if (pojo.getCityhall_website().equals("")) {
            h.webLayout.setVisibility(View.GONE);
        } else {
            h.webLayout.setVisibility(View.VISIBLE);
            h.webLayout.setTag(position);
            h.webLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int selectedIdx = Integer.parseInt(v.getTag().toString());

                    Functions.openBrowser(frg, list.get(selectedIdx).getCityhall_website(), list.get(selectedIdx).getCityhall_name());

                }
            });
        }

        if (pojo.getCityhall_phone().equals("")) {
            h.callLayout.setVisibility(View.GONE);
        } else {
            h.callLayout.setVisibility(View.VISIBLE);
            h.callLayout.setTag(position);
            h.callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedIdx = Integer.parseInt(v.getTag().toString());
                    // The shared flag is raised before Functions.callPerson runs, so it is already
                    // true while the call is started.
                    Constants.isCalling = true;
                    Functions.callPerson(context,
                            list.get(selectedIdx).getCityhall_phone());

                }
            });
        }

        // Each social icon needs a non-empty link and a display type other than "4"; display type
        // "4" hides all four icons whatever links are present.
        if (pojo.getCityhall_fb().equals("")
                || pojo.getCityhall_category_display_type().equals("4")) {
            h.img_fb.setVisibility(View.GONE);
        } else {
            h.img_fb.setVisibility(View.VISIBLE);
            h.img_fb.setTag(position);
            h.img_fb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int selectedIdx = Integer.parseInt(v.getTag().toString());

                    Functions.openBrowser(frg,
                            list.get(selectedIdx).getCityhall_fb(), list.get(selectedIdx).getCityhall_name());

                }
            });
        }

        if (pojo.getCityhall_insta().equals("")
                || pojo.getCityhall_category_display_type().equals("4")) {
            h.img_insta.setVisibility(View.GONE);
        } else {
            h.img_insta.setVisibility(View.VISIBLE);
            h.img_insta.setTag(position);
            h.img_insta.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int selectedIdx = Integer.parseInt(v.getTag().toString());

                    Functions.openBrowser(frg, list.get(selectedIdx).getCityhall_insta(),
                            list.get(selectedIdx).getCityhall_name());

                }
            });
        }

        if (pojo.getCityhall_twitter().equals("")
                || pojo.getCityhall_category_display_type().equals("4")) {
            h.img_tw.setVisibility(View.GONE);
        } else {

            h.img_tw.setVisibility(View.VISIBLE);
            h.img_tw.setTag(position);
            h.img_tw.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int selectedIdx = Integer.parseInt(v.getTag().toString());

                    Functions.openBrowser(frg, list.get(selectedIdx).getCityhall_twitter(),
                            list.get(selectedIdx).getCityhall_name());

                }
            });
        }

        if (pojo.getCityhall_linkedin().equals("")
                || pojo.getCityhall_category_display_type().equals("4")) {
            h.img_linkedin.setVisibility(View.GONE);
        } else {
            h.img_linkedin.setVisibility(View.VISIBLE);
            h.img_linkedin.setTag(position);
            h.img_linkedin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int selectedIdx = Integer.parseInt(v.getTag().toString());

                    Functions.openBrowser(frg, list.get(selectedIdx).getCityhall_linkedin(), list.get(selectedIdx).getCityhall_name());

                }
            });
        }

        h.txt_profile_name.setText(pojo.getCityhall_name());

        // An empty title removes the badge entirely (GONE); otherwise the title is shown on the
        // rounded translucent background.
        if (pojo.getCityhall_title().equals("")) {
            h.txt_profile_designation.setVisibility(View.GONE);
        } else {

            h.txt_profile_designation.setText(pojo.getCityhall_title());
            h.txt_profile_designation.setVisibility(View.VISIBLE);
            h.txt_profile_designation
                    .setBackgroundResource(R.drawable.rounded_trans_blue_shape);
        }

        arrowVisibleCondition(h, pojo);

        // The holder is stored on the row, although the next bind takes its views from
        // findViewById rather than from this tag.
        vi.setTag(h);
        return vi;
    }

    /**
     * One holder is shared by all rows; its references are only meaningful during the getView call
     * that filled them.
     */
    Holder h;

    private class Holder {

        ImageView profile_img;
        CustomTextView txt_profile_name;
        CustomTextView txt_profile_designation;
        CustomTextView city_hall_tv_call, city_hall_tv_website, city_hall_email;
        ImageView img_fb, img_tw, img_linkedin, img_insta;
        LinearLayout ll_city_hall_social;

        public View callLayout;
        public View webLayout;
        public View emailLayout;
        public ImageView callImg;
        public ImageView webImg;
        public ImageView emailImg;

        public View contentArrow;
    }

    /**
     * Colours the three action labels and icons with Constants.topBar_Color and gives each button
     * its own drawable from Constants.getMaterialIconDrawable. Any exception, such as a missing
     * view, is logged through Print, and the steps after it are not applied.
     */
    private void updateButtonsTheme(Holder holder) {

        try {

            holder.city_hall_email.setTextColor(Constants.topBar_Color);
            holder.emailLayout.setBackground(Constants.getMaterialIconDrawable(context));
            holder.emailImg.setColorFilter(Constants.topBar_Color);
            holder.city_hall_tv_call
                    .setTextColor(Constants.topBar_Color);
            holder.callLayout.setBackground(Constants.getMaterialIconDrawable(context));
            holder.callImg.setColorFilter(Constants.topBar_Color);
            holder.city_hall_tv_website
                    .setTextColor(Constants.topBar_Color);
            holder.webLayout.setBackground(Constants.getMaterialIconDrawable(context));
            holder.webImg.setColorFilter(Constants.topBar_Color);

        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * The arrow shows only when the description is non-null and not blank after trimming; for
     * example, "  " hides it. Exceptions are swallowed, which leaves the arrow GONE if the first
     * call already ran.
     */
    private void arrowVisibleCondition(Holder h, CityHall pojo) {
        try {
            h.contentArrow.setVisibility(View.GONE);
            if (pojo.getCityhall_description() != null
                    && pojo.getCityhall_description().trim().length() > 0) {

                h.contentArrow.setVisibility(View.VISIBLE);

            } else {
                h.contentArrow.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

}
