// Stand-in for android-maps-utils' ClusterManager: keeps its items; clusters and draws nothing.
// As the map's camera-idle / marker-click listener it re-clusters and leaves clicks to the map.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {

    private final List<T> items = new ArrayList<>();

    public ClusterManager(Context context, GoogleMap map) {
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void addItems(Collection<T> nuevos) {
        items.addAll(nuevos);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void cluster() {
        // Nothing is drawn, so there is nothing to regroup.
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /** Items added so far (for tests). */
    public Collection<T> getItems() {
        return Collections.unmodifiableList(items);
    }
}
