// Stand-in for AMap POI search: searchPOIAsyn answers, on the main thread with code 1000, with the
// places of stubs/amap.properties (poi.N.*) whose title or snippet contains the keyword (all of
// them for an empty keyword).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.StandInSettings;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Properties;

public class PoiSearch {
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_FAILURE = 1900;

    private Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        final Query query = mQuery;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) {
                return;
            }
            ArrayList<PoiItem> found = new ArrayList<>();
            Properties places;
            try {
                places = StandInSettings.load();
            } catch (Exception e) {
                mListener.onPoiSearched(new PoiResult(query, found), CODE_FAILURE);
                return;
            }
            String keyword = query.getQueryString();
            for (int i = 1; places.getProperty("poi." + i + ".title") != null; i++) {
                String title = places.getProperty("poi." + i + ".title");
                String snippet = places.getProperty("poi." + i + ".snippet", "");
                if (TextUtils.isEmpty(keyword) || title.contains(keyword) || snippet.contains(keyword)) {
                    LatLonPoint point = new LatLonPoint(
                            Double.parseDouble(places.getProperty("poi." + i + ".latitude", "0")),
                            Double.parseDouble(places.getProperty("poi." + i + ".longitude", "0")));
                    found.add(new PoiItem(places.getProperty("poi." + i + ".id", "poi" + i), point, title, snippet));
                }
            }
            // Every match goes into this one result with no paging, while AMap splits results into
            // pages of the query's page size.
            mListener.onPoiSearched(new PoiResult(query, found), CODE_SUCCESS);
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;

        /**
         * This stub drops the category and city, so neither one narrows the search, while AMap
         * sends both to its search service with the keyword.
         */
        public Query(String query, String ctgr, String city) {
            this.queryString = query;
        }

        public String getQueryString() {
            return queryString;
        }
    }
}
