package com.my.city.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.WeatherInfo;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * Base of the dashboard (home) screens: reads the city and its dashboard menus from the content
 * database, fills the city name and weather header, loads menu icons with the city placeholder,
 * and opens a tapped menu the same way every dashboard does.
 */
public abstract class HomePageBaseFragment extends Fragment {

    /**
     * Built at most once per fragment, and only after the city placeholder exists and the fragment
     * is attached. Until then each call builds plain cached options.
     */
    private DisplayImageOptions iconOptions;

    /**
     * The city record, from MainActivity when it is loaded already, else from the database.
     */
    protected CityInfo loadCityInfo() {
        try {
            // The database is read only while no city is loaded. A failed read is logged and
            // leaves firstCity() null, so callers get null.
            if (MainActivity.firstCity() == null) {
                // This replaces the shared list that MainActivity and every other screen read.
                MainActivity.cityInfo = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                        .getCityInfo(getActivity());
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
        return MainActivity.firstCity();
    }

    /**
     * The menus flagged for the dashboard, in their sort order; empty when none can be read.
     */
    protected List<DashboardMenu> loadDashboardMenus() {
        // A null city is passed on as it is. An exception while reading gives an empty list.
        return MainActivity.readDashboardMenus(loadCityInfo());
    }

    /**
     * Fills the header views of the given root that exist in its layout (ll_cityDetail,
     * tv_cityName, tv_cityDay, tv_cityDate, tv_cityTemp, iv_cityTempIcon). Weather is shown only
     * when the city's dashboard settings ask for it; offline, the weather icon saved by an
     * earlier visit is used.
     */
    protected void showCityHeader(View root) {
        try {
            View cityDetail = root.findViewById(R.id.ll_cityDetail);
            TextView cityName = root.findViewById(R.id.tv_cityName);
            TextView cityDay = root.findViewById(R.id.tv_cityDay);
            TextView cityDate = root.findViewById(R.id.tv_cityDate);
            TextView cityTemp = root.findViewById(R.id.tv_cityTemp);
            final ImageView tempIcon = root.findViewById(R.id.iv_cityTempIcon);

            CityInfo city = loadCityInfo();
            // Every header view may be missing, because each dashboard layout holds a different
            // subset of them.
            if (cityName != null) {
                cityName.setTextColor(Constants.font_color);
                // Without a city record the name is blank.
                cityName.setText(city != null ? city.getName() : "");
            }
            // INVISIBLE keeps the header's space in the layout while the weather is hidden.
            if (!Utils.showWeather_info) {
                if (cityDetail != null) cityDetail.setVisibility(View.INVISIBLE);
                return;
            }
            List<WeatherInfo> weather = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getWeatherInfo(getActivity());
            if (weather == null || weather.isEmpty()) {
                if (cityDetail != null) cityDetail.setVisibility(View.INVISIBLE);
                return;
            }
            // Only the first weather row is shown.
            WeatherInfo info = weather.get(0);
            if (cityDetail != null) cityDetail.setVisibility(View.VISIBLE);
            if (cityDay != null) {
                cityDay.setTextColor(Constants.font_color);
                // An empty day or date from the server is replaced by the device's current day or
                // date.
                cityDay.setText(info.getDay().length() > 0 ? info.getDay() : Utils.getDay());
            }
            if (cityDate != null) {
                cityDate.setTextColor(Constants.font_color);
                cityDate.setText(info.getDate().length() > 0 ? info.getDate() : Utils.getCurDate());
            }
            if (cityTemp != null) {
                cityTemp.setTextColor(Constants.font_color);
                cityTemp.setText(info.getTemp());
            }
            if (tempIcon == null) {
                return;
            }
            String savedIcon = Functions.has_weatherIcon(getActivity());
            // Offline with a saved icon, the saved file is shown. Online, or with no saved file,
            // the URL is loaded. When the URL is empty too, the icon is left as it was.
            if (!Tools.isNetworkConnectionAvailable(getActivity()) && !savedIcon.equalsIgnoreCase("")) {
                Glide.with(this).load(new File(savedIcon)).into(tempIcon);
            } else if (info.getTemp_icon().length() > 0) {
                // A CustomTarget is used instead of loading straight into the view, so the
                // drawable is at hand to save for later offline visits.
                Glide.with(this).load(info.getTemp_icon()).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        tempIcon.setImageDrawable(resource);
                        try {
                            // Only a BitmapDrawable has a bitmap to save. getActivity() is null
                            // once the fragment has been detached.
                            if (resource instanceof BitmapDrawable && getActivity() != null) {
                                Functions.save_weatherIcon(getActivity().getApplicationContext(),
                                        ((BitmapDrawable) resource).getBitmap());
                            }
                        } catch (Exception e) {
                            Print.printMessage(e);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        } catch (Exception e) {
            // An exception stops filling at the point it occurred. The views already set keep
            // their values.
            Print.printMessage(e);
        }
    }

    /**
     * Shows a menu icon; the city placeholder image stands in while loading, for a blank URL and
     * on failure.
     */
    public void loadMenuIcon(String url, ImageView target) {
        // Built once the placeholder is available, so loading and failed icons use the city
        // placeholder.
        if (Constants.urlPlaceholder != null && iconOptions == null && getActivity() != null) {
            iconOptions = Functions.getDisplayOptions(getActivity(), 60, true);
        }
        // A null or blank URL makes no loader request. The placeholder is shown, or the launcher
        // icon before any placeholder exists.
        if (url == null || url.trim().length() == 0) {
            if (Constants.urlPlaceholder != null) {
                target.setImageBitmap(Constants.urlPlaceholder);
            } else {
                target.setImageResource(R.drawable.ic_launcher);
            }
            return;
        }
        // Without the placeholder options, icons are still cached in memory and on disk, but
        // nothing stands in while they load.
        DisplayImageOptions options = iconOptions != null ? iconOptions
                : new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, target, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Without a placeholder, a failed load leaves whatever the loader set.
                if (view != null && Constants.urlPlaceholder != null) {
                    ((ImageView) view).setImageBitmap(Constants.urlPlaceholder);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (view != null && loadedImage != null) {
                    ((ImageView) view).setImageBitmap(loadedImage);
                }
            }
        });
    }

    /**
     * Opens the tapped dashboard menu: resets the remembered category, sub category and pager
     * positions, copies the menu into Constants, then asks MainActivity to open its login page
     * when the menu needs one, or else the menu's own screen.
     */
    public void openDashboardMenu(List<DashboardMenu> menus, int position) {
        // Null lists, positions out of range (such as the -1 sent by a tile with no position) and
        // hosts other than MainActivity are ignored.
        if (menus == null || position < 0 || position >= menus.size() || !(getActivity() instanceof MainActivity)) {
            return;
        }
        DashboardMenu menu = menus.get(position);
        // Order matters. menuSIndex must be set before openLoginPage, which puts it in the sign-in
        // intent as the page to open on return. identifyData must run before openAppPage, which
        // reads Constants.
        MainActivity.resetCategoryPositions();
        MainActivity.menuSIndex = position;
        MainActivity.identifyData(menu);
        // When this returns true, the menu opens later from MainActivity.onActivityResult after a
        // successful sign-in.
        if (!MainActivity.openLoginPage(getActivity(), menu, menu.getmenu_item_id(), true)) {
            ((MainActivity) getActivity()).openAppPage(position, menu);
        }
    }
}
