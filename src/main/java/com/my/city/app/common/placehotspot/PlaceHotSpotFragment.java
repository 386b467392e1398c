/*
 * Reads a place's first map and its points from the local database, then builds a list whose
 * header is the map picture, or an "open map" row for a PDF-only map, and whose rows are the point
 * titles. Once Glide has delivered the picture and the picture view has a width, placePins lays
 * one tappable view per point over it, scaled from picture pixels to screen pixels. Pin taps and
 * row taps both go through openHotspot, and picture or header taps go through openMap. All of
 * these read the fields that loadData fills, so loadData has to run before any view is built.
 */
package com.my.city.app.common.placehotspot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Map_Hotspot;
import com.my.city.app.beans.PlaceMap;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Map picture of a place with its hotspots drawn on it: each hotspot's pin_icon at its xpos/ypos
 * and width/height (pixels of the picture, scaled with it; show_hotspot_pin "no" leaves the areas
 * without pins), and the list of their titles below. A hotspot opens HotSpotDetailFr; a reference
 * point shows its title. The picture opens as the map's open_as (or map_type) says: "pdf" opens
 * its pdf_url in the PDF viewer, anything else the picture full screen. Arguments: place_id,
 * place_parent_id, place_name.
 */
public class PlaceHotSpotFragment extends BaseFragment {

    private PlaceMap placeMap;
    /**
     * Filled by loadData in database order; both the list rows after the headers and the pins
     * refer to these same entries.
     */
    private final List<Map_Hotspot> hotspots = new ArrayList<>();
    /**
     * Parent of the picture and the pins; the picture is its first child, so any child beyond one
     * means the pins are already placed.
     */
    private FrameLayout mapLayout;
    private ImageView mapImage;
    /**
     * The picture at its original pixel size, kept for the scale in placePins; null until Glide
     * delivers it.
     */
    private Bitmap mapBitmap;

    public PlaceHotSpotFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_view, container, false);
        ListView listView = v.findViewById(R.id.listview);
        View noResult = v.findViewById(R.id.ll_noResult);
        TextView noResultText = v.findViewById(R.id.noResult_Tv);

        // Without arguments the place id falls back to an empty string and the title to
        // Constants.parent_name.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String placeId = args.getString("place_id", "");
        if (getParentFragment() == null) {
            // As a page of the category pager its tab names it.
            MainActivity.actionbar_tv_title.setText(args.getString("place_name", Constants.parent_name));
        }
        // Runs before any view is set up because the choice of header and the list titles both
        // depend on placeMap and hotspots.
        loadData(placeId);

        // No map row for the place: only the no-data text shows, and no adapter is set.
        if (placeMap == null) {
            listView.setVisibility(View.GONE);
            noResult.setVisibility(View.VISIBLE);
            noResultText.setText(getString(R.string.noDataAvailable));
            return v;
        }

        String image = placeMap.getImage() == null ? "" : placeMap.getImage().trim();
        if (image.length() > 0) {
            mapLayout = new FrameLayout(getActivity());
            mapImage = new ImageView(getActivity());
            mapImage.setAdjustViewBounds(true);
            // With adjustViewBounds and a wrap-content height the view keeps the picture's aspect
            // ratio, so the single horizontal scale in placePins also fits the vertical positions.
            mapImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mapImage.setContentDescription(args.getString("place_name", ""));
            mapImage.setOnClickListener(view -> openMap());
            // Fires on every layout pass, including the one after the bitmap is set; placePins
            // itself decides when it has enough to work with.
            mapImage.addOnLayoutChangeListener((view, l, t, r, b, ol, ot, or, ob) -> placePins());
            mapLayout.addView(mapImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // SIZE_ORIGINAL keeps Glide from downscaling, so the bitmap width is the width that
            // the hotspot coordinates are measured in.
            Glide.with(this).asBitmap().load(image).override(Target.SIZE_ORIGINAL).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    mapBitmap = resource;
                    mapImage.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
            // Not selectable, so the list does not treat the picture as a row; it still counts
            // toward the header count used for row taps.
            listView.addHeaderView(mapLayout, null, false);
        } else if (isPdf()) {
            TextView open = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, listView, false);
            open.setText(getString(R.string.open_map));
            open.setOnClickListener(view -> openMap());
            listView.addHeaderView(open, null, false);
        }

        List<String> titles = new ArrayList<>();
        for (Map_Hotspot hotspot : hotspots) {
            titles.add(hotspot.getTitle());
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        final int headerCount = listView.getHeaderViewsCount();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions include the header: with the picture header, tapping the first
                // title gives position 1 and index 0.
                int index = position - headerCount;
                if (index >= 0 && index < hotspots.size()) {
                    openHotspot(hotspots.get(index));
                }
            }
        });
        return v;
    }

    /** The place's map and all its points, hotspots and reference points. */
    private void loadData(String placeId) {
        hotspots.clear();
        mapBitmap = null;
        try {
            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            List<PlaceMap> maps = parser.getPlaceMaps(String.format(DBParser.getPlaceMap_Some, placeId));
            if (maps != null && !maps.isEmpty()) {
                // Only the first map found is used, and its server id selects the points.
                placeMap = maps.get(0);
                hotspots.addAll(parser.getMap_HotSpot(String.format(DBParser.getMapHotSpot_Some, placeMap.getServer_id())));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private boolean isPdf() {
        // Needs both a pdf open_as or map_type and a non-blank pdf_url; a pdf type without a url
        // falls back to the picture.
        return ("pdf".equalsIgnoreCase(placeMap.getOpenAs()) || "pdf".equalsIgnoreCase(placeMap.getMap_type()))
                && placeMap.getPdf_url() != null && placeMap.getPdf_url().trim().length() > 0;
    }

    private void openMap() {
        if (isPdf()) {
            Functions.openDefaultPDFApplicationFromUrl(getActivity(), placeMap.getPdf_url().trim());
        } else {
            Intent intent = new Intent(getActivity(), ImageGallery.class);
            intent.putExtra("IMG_URLS", new String[]{placeMap.getImage().trim()});
            intent.putExtra("CONTENT_NAME", MainActivity.actionbar_tv_title.getText().toString());
            startActivity(intent);
        }
    }

    /** Lays the points over the picture once both the picture and its size on screen are known. */
    private void placePins() {
        // Waits until the picture is loaded and measured, and stops once the pins exist (more than
        // one child), so repeated layout passes add no duplicates; isAdded keeps Glide and
        // getActivity from being used after the fragment has left.
        if (mapBitmap == null || mapImage.getWidth() == 0 || mapLayout.getChildCount() > 1 || !isAdded()) {
            return;
        }
        // Example: a 2000-pixel-wide picture shown 1000 pixels wide gives scale 0.5, so a point at
        // xpos 400 and ypos 120 sits 200 and 60 pixels from the top-left corner.
        float scale = (float) mapImage.getWidth() / mapBitmap.getWidth();
        // Any value but "no", including null, shows the pins; with "no" the views are still added,
        // as empty tap areas.
        boolean showPins = !"no".equalsIgnoreCase(placeMap.getShow_hotspot_pin());
        for (final Map_Hotspot hotspot : hotspots) {
            // The size is scaled too and kept at least one pixel, so a 1-pixel area at scale 0.4,
            // which rounds to 0, still gets a view.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Math.max(1, Math.round(Functions.getDouble(hotspot.getWidth()).floatValue() * scale)),
                    Math.max(1, Math.round(Functions.getDouble(hotspot.getHeight()).floatValue() * scale)));
            params.leftMargin = Math.round(Functions.getDouble(hotspot.getXpos()).floatValue() * scale);
            params.topMargin = Math.round(Functions.getDouble(hotspot.getYpos()).floatValue() * scale);
            ImageView pin = new ImageView(getActivity());
            pin.setContentDescription(hotspot.getTitle());
            if (showPins && hotspot.getPin_icon() != null && hotspot.getPin_icon().trim().length() > 0) {
                Glide.with(this).load(hotspot.getPin_icon().trim()).into(pin);
            }
            pin.setOnClickListener(view -> openHotspot(hotspot));
            mapLayout.addView(pin, params);
        }
    }

    private void openHotspot(Map_Hotspot hotspot) {
        // Anything not marked hotspot, such as a reference point or a missing value, only shows
        // its title as a toast.
        if (!"hotspot".equalsIgnoreCase(hotspot.getHotspot_reference())) {
            showToast(hotspot.getTitle());
            return;
        }
        Bundle args = new Bundle();
        args.putString("Map_Hotspot_id", hotspot.getId());
        args.putString("PlaceMap_server_Id", placeMap.getServer_id());
        HotSpotDetailFr fragment = new HotSpotDetailFr();
        fragment.setArguments(args);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(PlaceHotSpotFragment.class.getName());
        ft.commit();
    }
}
