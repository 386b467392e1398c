package com.my.city.helper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

/**
 * Cluster renderer of the app's maps. Items are drawn as round pins in their own colour (the top
 * bar colour when they have none); city contact pins also carry their name as the marker title.
 * Nearby items are grouped only while {@link Constants#shouldCluster_zoom} is set, which the map
 * screens clear when the user zooms in close, and groups are drawn in the top bar colour.
 */
public class DefaultClusterRenderer<T extends ClusterItem> extends com.google.maps.android.clustering.view.DefaultClusterRenderer<T> {

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(@NonNull T item, @NonNull MarkerOptions markerOptions) {
        if (item instanceof ClusterItemBean) {
            ClusterItemBean bean = (ClusterItemBean) item;
            // A colour of -1 means the item has none, so it gets the default pin descriptor.
            markerOptions.icon(bean.getColor() == -1 ? Functions.getMarkerDescriptor() : Functions.getMarkerDescriptor(bean.getColor()));
            if (bean.isCityContact()) {
                markerOptions.title(bean.getTitle());
            }
        } else {
            // Items of other types carry no colour or title, so they always get the default pin.
            markerOptions.icon(Functions.getMarkerDescriptor());
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(@NonNull Cluster<T> cluster) {
        // The flag is checked first: while it is clear, no cluster of any size is grouped.
        return Constants.shouldCluster_zoom && super.shouldRenderAsCluster(cluster);
    }

    @Override
    protected int getColor(int clusterSize) {
        // Every cluster size gets the same colour, replacing the base renderer's size-based
        // colours.
        return Constants.topBar_Color;
    }
}
