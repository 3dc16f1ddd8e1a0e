package br.com.syvinix.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Cluster renderer that shows small clusters too: two or more nearby items already draw as one
 * cluster marker, where the default renderer waits for more than four.
 */
public class SmallClusterRenderer<T extends ClusterItem> extends DefaultClusterRenderer<T> {

    public SmallClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 1;
    }
}
