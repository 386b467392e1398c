package com.my.city.app.common.placehotspot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Map_Hotspot;
import com.my.city.app.beans.PlaceMap;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Map picture of a place with the list of its hotspots; a hotspot opens HotSpotDetailFr and the
 * picture opens full screen. Arguments: place_id, place_parent_id, place_name.
 */
public class PlaceHotSpotFragment extends BaseFragment {

    private PlaceMap placeMap;
    private final List<Map_Hotspot> hotspots = new ArrayList<>();

    public PlaceHotSpotFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_view, container, false);
        ListView listView = v.findViewById(R.id.listview);
        View noResult = v.findViewById(R.id.ll_noResult);
        TextView noResultText = v.findViewById(R.id.noResult_Tv);

        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String placeId = args.getString("place_id", "");
        MainActivity.actionbar_tv_title.setText(args.getString("place_name", Constants.parent_name));
        loadData(placeId);

        if (placeMap == null) {
            listView.setVisibility(View.GONE);
            noResult.setVisibility(View.VISIBLE);
            noResultText.setText(getString(R.string.noDataAvailable));
            return v;
        }

        final String image = placeMap.getImage();
        if (image != null && image.trim().length() > 0) {
            ImageView mapImage = new ImageView(getActivity());
            mapImage.setAdjustViewBounds(true);
            mapImage.setContentDescription(args.getString("place_name", ""));
            Glide.with(this).load(image.trim()).into(mapImage);
            mapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ImageGallery.class);
                    intent.putExtra("IMG_URLS", new String[]{image.trim()});
                    intent.putExtra("CONTENT_NAME", MainActivity.actionbar_tv_title.getText().toString());
                    startActivity(intent);
                }
            });
            listView.addHeaderView(mapImage, null, false);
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
                int index = position - headerCount;
                if (index >= 0 && index < hotspots.size()) {
                    openHotspot(hotspots.get(index));
                }
            }
        });
        return v;
    }

    private void loadData(String placeId) {
        try {
            DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
            List<PlaceMap> maps = parser.getPlaceMaps(String.format(DBParser.getPlaceMap_Some, placeId));
            if (maps != null && !maps.isEmpty()) {
                placeMap = maps.get(0);
                hotspots.addAll(parser.getMap_HotSpot(String.format(DBParser.getMapHotSpot_Some + " " + DBParser.appendOnly_HotSpot,
                        placeMap.getServer_id())));
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openHotspot(Map_Hotspot hotspot) {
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
