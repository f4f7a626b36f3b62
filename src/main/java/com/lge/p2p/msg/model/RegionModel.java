package com.lge.p2p.msg.model;

/**
 * A region of the slide's layout, in pixels.
 */
public class RegionModel {
    private final String mRegionId;
    private final String mFit;
    private final int mLeft;
    private final int mTop;
    private final int mWidth;
    private final int mHeight;
    private final String mBackgroundColor;

    /**
     * Fit defaults to "meet", with no background colour.
     */
    public RegionModel(String regionId, int left, int top, int width, int height) {
        this(regionId, "meet", left, top, width, height, null);
    }

    /**
     * Values are kept as given. SmilHelper writes left, top, width and height back as plain
     * integers, without the "%" of the regions it makes from parts.
     */
    public RegionModel(String regionId, String fit, int left, int top, int width, int height, String bgColor) {
        mRegionId = regionId;
        mFit = fit;
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
        mBackgroundColor = bgColor;
    }

    String getRegionId() {
        return mRegionId;
    }

    String getFit() {
        return mFit;
    }

    int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    String getBackgroundColor() {
        return mBackgroundColor;
    }
}
