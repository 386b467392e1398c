/*
 * Binds CityPhoneDetails contacts into rows of the shared place_item_new layout for a
 * RecyclerView. setData replaces the list and redraws every row. onBindViewHolder fills the text
 * and shows or hides the call, web and directions buttons from the contact's data. Each button is
 * wired to a Functions helper that runs when it is tapped. ContactHolder looks up the views once
 * per inflated row and hides the layout's opening-hours and distance rows.
 */
package com.my.city.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.R;
import com.my.city.app.beans.CityPhoneDetails;
import com.my.city.app.utils.Functions;

import java.util.ArrayList;

/**
 * Rows of the city contact list: name and address, with call, directions and web site buttons
 * shown only when the contact has that data.
 */
public class CityContactAdapter extends RecyclerView.Adapter<CityContactAdapter.ContactHolder> {

    /**
     * The fragment is kept, and getActivity() is called only when a button is tapped, so the
     * activity attached at that moment is used.
     */
    private final Fragment fragment;
    private ArrayList<CityPhoneDetails> contacts = new ArrayList<>();

    public CityContactAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(ArrayList<CityPhoneDetails> contacts) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        // The given list object itself is stored, not copied.
        this.contacts = contacts != null ? contacts : new ArrayList<CityPhoneDetails>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.place_item_new, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        final CityPhoneDetails contact = contacts.get(position);
        holder.title.setText(contact.getName());
        holder.address.setText(contact.getAddress());
        // isEmpty trims, so an address made only of spaces hides the address line as well.
        holder.address.setVisibility(isEmpty(contact.getAddress()) ? View.GONE : View.VISIBLE);

        // The call button is hidden when there is no usable number, so its listener can only fire
        // with a non-blank number.
        holder.callLayout.setVisibility(isEmpty(contact.getPhoneNumber()) ? View.GONE : View.VISIBLE);
        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.callPerson(fragment.getActivity(), contact.getPhoneNumber());
            }
        });

        holder.webLayout.setVisibility(isEmpty(contact.getWebsite()) ? View.GONE : View.VISIBLE);
        holder.webLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.openBrowser(fragment, contact.getWebsite(), contact.getName());
            }
        });

        // A coordinate of exactly 0 on either axis counts as no location. For example, latitude
        // 12.5 with longitude 0 falls back to the address.
        final boolean hasLocation = contact.getLatitude() != 0 && contact.getLongitude() != 0;
        // Directions show when there are coordinates or an address. With neither, the button is
        // hidden and its listener is never reached.
        holder.directionLayout.setVisibility(hasLocation || !isEmpty(contact.getAddress()) ? View.VISIBLE : View.GONE);
        holder.directionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates win over the address when both exist. hasLocation is captured per
                // bind, so each rebind brings its own listener.
                if (hasLocation) {
                    Functions.showDirection(fragment.getActivity(), new LatLng(contact.getLatitude(), contact.getLongitude()), contact.getName());
                } else {
                    Functions.showDirection(fragment.getActivity(), contact.getAddress(), contact.getName());
                }
            }
        });
        // The map button of the shared layout is never used for contacts.
        holder.mapLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        final TextView title, address;
        final View callLayout, webLayout, directionLayout, mapLayout;

        ContactHolder(View view) {
            super(view);
            title = view.findViewById(R.id.place_tv_title);
            address = view.findViewById(R.id.place_tv_address);
            callLayout = view.findViewById(R.id.callLayout);
            webLayout = view.findViewById(R.id.webLayout);
            directionLayout = view.findViewById(R.id.directionLayout);
            mapLayout = view.findViewById(R.id.mapLayout);
            // Opening hours and distance rows of the shared layout are not used for contacts
            hide(view, R.id.place_tv_weekdays);
            hide(view, R.id.place_tv_weekdaystxt);
            hide(view, R.id.place_tv_weekend);
            hide(view, R.id.place_tv_weekendtxt);
            hide(view, R.id.distance);
        }

        /**
         * Skips any id the inflated layout does not contain, instead of failing on null.
         */
        private static void hide(View root, int id) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
