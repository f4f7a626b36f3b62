package com.lge.p2p.msg.model;

import java.util.ArrayList;

/**
 * The layout of the slides: the root area and its regions ("Image", "Text", ...).
 */
public class LayoutModel {
    private final RegionModel mRootLayout;
    private final ArrayList<RegionModel> mRegions;

    public LayoutModel() {
        // No root layout, so getRootLayout returns null.
        this(null, new ArrayList<RegionModel>());
    }

    /**
     * The list is kept, not copied, and getRegions hands out the same list.
     */
    public LayoutModel(RegionModel rootLayout, ArrayList<RegionModel> regions) {
        mRootLayout = rootLayout;
        mRegions = regions;
    }

    RegionModel getRootLayout() {
        return mRootLayout;
    }

    ArrayList<RegionModel> getRegions() {
        return mRegions;
    }

    RegionModel findRegionById(String id) {
        for (RegionModel r : mRegions) {
            // Case-insensitive, and the first match wins, so "text" finds "Text". Regions with no
            // id are skipped.
            if (r.getRegionId() != null && r.getRegionId().equalsIgnoreCase(id)) {
                return r;
            }
        }
        return null;
    }

    public RegionModel getTextRegion() {
        return findRegionById("Text");
    }
}
