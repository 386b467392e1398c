/*
 * Shows opinion backgrounds in a ViewPager, three to a page, and lets the user pick one.
 * instantiateItem builds a horizontal row of up to three tiles. Each tile loads its image with
 * Glide, from a URL or a local file, or falls back to a colour drawable, and is recorded in
 * imageViews at its global index. A tile click goes through onClick to performSelection. That
 * method flips the isSelected flags on the background beans, updates the fragment's
 * selectedBackground view, calls the fragment's backgroundSelected and redraws the borders through
 * setSelector.
 */
package com.my.city.app.opinion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.beans.OpinionBackground;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPagerAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Margin in pixels around each tile; three margins are also taken off each tile's width.
     */
    private int margin = 5;
    private int child = 3;
    private OpinionSubmission_view fragment;
    private List<OpinionBackground> backgrounds;
    /**
     * Tile views indexed by global background position, with null where a page has not been built
     * yet. The list is replaced whenever the data changes.
     */
    private List<ImageView> imageViews;
    private LayoutInflater mInflater;
    /**
     * Side length in pixels for each tile. It is used as the height, and as the width after taking
     * off 2 and three margins.
     */
    private int width;

    public BackgroundPagerAdapter(OpinionSubmission_view fragment, List<OpinionBackground> backgrounds, int width) {
        this.fragment = fragment;
        this.backgrounds = backgrounds;
        mInflater = LayoutInflater.from(MainActivity.instance);
        this.width = width;
        this.imageViews = new ArrayList<>();
    }

    /**
     * With imageViews emptied, setSelector ignores every position until pages are built again.
     */
    public void upDateArray(List<OpinionBackground> backgrounds) {
        this.backgrounds = backgrounds;
        this.imageViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last page still counts: 7 backgrounds give ceil(7/3.0) = 3 pages,
        // the last with one tile. An empty list gives 0 pages.
        return (int) Math.ceil(backgrounds.size() / 3.0);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout linearLayout = new LinearLayout(fragment.getContext());
        for (int i = 0; i < child; i++) {
            // Global index of this tile: on page 2, i = 1 gives 2*3+1 = 7.
            int requiredPosition = (position * child) + i;
            if (requiredPosition < backgrounds.size()) {
                ImageView imageView = (ImageView) mInflater.inflate(R.layout.lyt_opinion_issue_bg_item, linearLayout, false);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                params.height = width;
                // Example: width 100 and margin 5 give a tile 100 high and 100-2-15 = 83 wide.
                params.width = width - 2 - (margin * 3);
                // getUrl must not return null. An empty URL picks a built-in colour by global
                // index instead.
                if (!backgrounds.get(requiredPosition).getUrl().equalsIgnoreCase("")) {
                    String url = backgrounds.get(requiredPosition).getUrl();
                    if (backgrounds.get(requiredPosition).isOffline()) {
                        url = "file://" + url;
                    }
                    Glide.with(fragment.getContext()).load(url)
                            .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_launcher)
                            .into(imageView);
                } else {
                    // Only indexes 0, 1 and 2 have their own colours; any later tile with an empty
                    // URL reuses the first colour.
                    switch (requiredPosition) {
                        case 0:
                            imageView.setImageResource(R.drawable.opinion_color_1);
                            break;
                        case 1:
                            imageView.setImageResource(R.drawable.opinion_color_2);
                            break;
                        case 2:
                            imageView.setImageResource(R.drawable.opinion_color_3);
                            break;
                        default:
                            imageView.setImageResource(R.drawable.opinion_color_1);
                    }

                }

                switch (i) {
                    case 0:
                        params.setMargins(0, margin, margin, margin);
                        break;
                    case 1:
                        params.setMargins(margin, margin, margin, margin);
                        break;
                    case 2:
                        params.setMargins(margin, margin, 0, margin);
                        break;
                    default:
                        imageView.setPadding(margin, margin, margin, margin);
                }
                imageView.setLayoutParams(params);
                // The global index in this tag is how onClick and performSelection find the
                // background again.
                imageView.setTag(R.string.positionTag, requiredPosition);
                imageView.setOnClickListener(this);
                // Views are stored at their global index, so a list index always matches the
                // global index; a recreated view replaces the earlier one.
                while (this.imageViews.size() <= requiredPosition) {
                    this.imageViews.add(null);
                }
                this.imageViews.set(requiredPosition, imageView);
                // Rebuilding a page restores the stored selection state without changing it.
                if (backgrounds.get(requiredPosition).isSelected()) {
                    // A tile rebuilt for a background that is already selected becomes the
                    // fragment's selectedBackground again. Later clicks then compare against the
                    // live view.
                    fragment.selectedBackground = imageView;
                }
                setSelector(requiredPosition, backgrounds.get(requiredPosition).isSelected());
                imageView.setContentDescription("Background image " + (requiredPosition + 1));
                linearLayout.addView(imageView);
            }
        }
        // The returned layout is the page key: isViewFromObject matches it by identity, and
        // destroyItem removes it.
        container.addView(linearLayout);
        return linearLayout;
    }

    public void setSelector(int position, boolean selection) {
        // Positions not yet in the list or not yet created are ignored.
        if (this.imageViews.size() > position && this.imageViews.get(position) != null) {
            if (selection) {
                this.imageViews.get(position).setBackgroundResource(R.drawable.rounded_trans_darkgrey_shape);
            } else {
                this.imageViews.get(position).setBackgroundResource(R.drawable.rounded_light_grey_shape);
            }
        }
    }

    /**
     * Clicking the selected tile clears the selection. Clicking another tile clears the old bean
     * and border, then selects the new one. With nothing selected, the clicked tile becomes the
     * selection.
     */
    private void performSelection(int position, View view1) {
        if (fragment.selectedBackground != null) {
            if (fragment.selectedBackground == imageViews.get(position)) {
                fragment.selectedBackground = null;
                backgrounds.get(position).setSelected(false);
            } else {
                try {

                    // The old selection's index comes from its tag. If reading it fails, the old
                    // bean stays selected, but the new tile is still chosen.
                    int requiredPosition = Integer.parseInt(fragment.selectedBackground.getTag(R.string.positionTag).toString());
                    backgrounds.get(requiredPosition).setSelected(false);
                    setSelector(requiredPosition, false);
                } catch (Exception e) {

                }
                fragment.selectedBackground = view1;
                backgrounds.get(position).setSelected(true);
            }
        } else {
            fragment.selectedBackground = view1;
            backgrounds.get(position).setSelected(true);
        }
        // The fragment is told after the bean flags change; then the clicked tile's border is
        // redrawn from its flag.
        fragment.backgroundSelected();
        setSelector(position, backgrounds.get(position).isSelected());
    }

    @Override
    public void onClick(View v) {

        try {
            // Clicks on views without a numeric position tag are ignored.
            performSelection(Integer.parseInt(v.getTag(R.string.positionTag).toString()), v);
        } catch (Exception e) {

        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);

    }
}
