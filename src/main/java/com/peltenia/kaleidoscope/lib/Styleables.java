/*
 * Holds integer constants in a nested class: four arrays of attribute ids and, for each array,
 * named positions into it. A constant whose name starts with an array's name is an index into that
 * array; for example, SideBarPreference_maxText is 4, the last of SideBarPreference's five
 * entries.
 */
package com.peltenia.kaleidoscope.lib;

public final class Styleables {

    public static final class Attrs {

        public static final int AdsAttrs_adSize = 0x00000000;
        public static final int AdsAttrs_adSizes = 0x00000001;
        public static final int AdsAttrs_adUnitId = 0x00000002;
        public static final int CollectionImageGallery_android_galleryItemBackground = 0x00000000;
        /**
         * These indexes do not follow declaration order: circleCrop is 2 while
         * imageAspectRatioAdjust is 0, so always use the named constant rather than the listing
         * position.
         */
        public static final int LoadingImageView_circleCrop = 0x00000002;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000000;
        public static final int SideBarPreference_android_title = 0x00000000;
        public static final int SideBarPreference_maxText = 0x00000004;
        public static final int SideBarPreference_maxValue = 0x00000002;
        public static final int SideBarPreference_minText = 0x00000003;
        public static final int SideBarPreference_minValue = 0x00000001;
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int[] CollectionImageGallery = {
            0x0101004c
        };
        public static final int[] LoadingImageView = {
            0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int[] SideBarPreference = {
            0x010101e1, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };
    }
}
