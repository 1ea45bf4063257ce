/*
 * Each custom view's XML attributes are mapped to fixed positions here. Every int[] lists
 * attribute resource ids in a set order, and each companion int constant, named array_attribute,
 * is the position of that attribute inside its array. Code that styles a view obtains a TypedArray
 * with one of these arrays and reads values at the matching index constants, so an array and its
 * constants must always change together. All values are compile-time constants; nothing is
 * computed.
 */
package com.cyvorix.app;

/**
 * Attribute arrays and attribute indices for the app's custom view styleables.
 */
public final class ResourceIds {

    /**
     * Each styleable is one array followed by its index constants. The constants are declared
     * alphabetically by attribute name, not in array order, so check an index against its array's
     * order rather than against its neighbours.
     */
    public static final class Styleable {

        /**
         * The order of this array fixes the indices below: canup is first, so it is read at 0, and
         * candown is read at 1.
         */
        public static final int[] BidScrollViewConflict = {
                R.attr.canup, R.attr.candown
        };

        public static final int BidScrollViewConflict_candown = 1;

        public static final int BidScrollViewConflict_canup = 0;

        public static final int[] CircleImageView = {
                R.attr.border_width, R.attr.border_color
        };

        public static final int CircleImageView_border_color = 1;

        public static final int CircleImageView_border_width = 0;

        public static final int[] CustomTheme = {
                R.attr.gifViewStyle
        };

        public static final int CustomTheme_gifViewStyle = 0;

        public static final int[] DeletEdit = {
                R.attr.leftRightPadding, R.attr.bottomPadding, R.attr.touchPadding
        };

        public static final int DeletEdit_bottomPadding = 1;

        public static final int DeletEdit_leftRightPadding = 0;

        public static final int DeletEdit_touchPadding = 2;

        public static final int[] GifTextureView = {
                R.attr.gifSource, R.attr.isOpaque
        };

        public static final int GifTextureView_gifSource = 0;

        public static final int GifTextureView_isOpaque = 1;

        public static final int[] GifView = {
                R.attr.freezesAnimation, R.attr.gif, R.attr.paused
        };

        public static final int GifView_freezesAnimation = 0;

        public static final int GifView_gif = 1;

        public static final int GifView_paused = 2;

        /**
         * addition is at position 0 and the four sides follow alphabetically: Bottom 1, Left 2,
         * Right 3, Top 4. The constants below repeat those positions.
         */
        public static final int[] LargeTouchableAreaView = {
                R.attr.addition, R.attr.additionBottom, R.attr.additionLeft,
                R.attr.additionRight, R.attr.additionTop
        };

        public static final int LargeTouchableAreaView_addition = 0;

        public static final int LargeTouchableAreaView_additionBottom = 1;

        public static final int LargeTouchableAreaView_additionLeft = 2;

        public static final int LargeTouchableAreaView_additionRight = 3;

        public static final int LargeTouchableAreaView_additionTop = 4;

        /**
         * Nine attributes. The constants below are listed alphabetically, so, for example,
         * arrowGreenUp has index 7 because it is the eighth entry, after aspect, line, btnNormal,
         * btnTouched, circleNormal, circleGreen and circleRed.
         */
        public static final int[] LockPatternView = {
                R.attr.aspect, R.attr.line, R.attr.btnNormal, R.attr.btnTouched,
                R.attr.circleNormal, R.attr.circleGreen, R.attr.circleRed, R.attr.arrowGreenUp,
                R.attr.arrowRedUp
        };

        public static final int LockPatternView_aspect = 0;

        public static final int LockPatternView_arrowGreenUp = 7;

        public static final int LockPatternView_arrowRedUp = 8;

        public static final int LockPatternView_btnNormal = 2;

        public static final int LockPatternView_btnTouched = 3;

        public static final int LockPatternView_circleGreen = 5;

        public static final int LockPatternView_circleNormal = 4;

        public static final int LockPatternView_circleRed = 6;

        public static final int LockPatternView_line = 1;

        /**
         * Eight attributes. max is the sixth entry, hence index 5, while style, the last entry, is
         * index 7.
         */
        public static final int[] RoundProgressBar = {
                R.attr.roundColor, R.attr.roundProgressColor,
                R.attr.roundWidth, R.attr.textColor, R.attr.textSize, R.attr.max,
                R.attr.textIsDisplayable, R.attr.style
        };

        public static final int RoundProgressBar_max = 5;

        public static final int RoundProgressBar_roundColor = 0;

        public static final int RoundProgressBar_roundProgressColor = 1;

        public static final int RoundProgressBar_roundWidth = 2;

        public static final int RoundProgressBar_style = 7;

        public static final int RoundProgressBar_textColor = 3;

        public static final int RoundProgressBar_textIsDisplayable = 6;

        public static final int RoundProgressBar_textSize = 4;

        /**
         * edge_size is first and edge_flag second, so their indices are 0 and 1, even though
         * edge_flag is declared first below.
         */
        public static final int[] SwipeBackLayout = {
                R.attr.edge_size, R.attr.edge_flag, R.attr.shadow_left,
                R.attr.shadow_right, R.attr.shadow_bottom
        };

        public static final int SwipeBackLayout_edge_flag = 1;

        public static final int SwipeBackLayout_edge_size = 0;

        public static final int SwipeBackLayout_shadow_bottom = 4;

        public static final int SwipeBackLayout_shadow_left = 2;

        public static final int SwipeBackLayout_shadow_right = 3;

        /**
         * Lowercase styleable names are joined with their attribute names, so the attribute prefix
         * appears twice in each index constant name.
         */
        public static final int[] account_secure_set_item_style = {
                R.attr.account_secure_set_leftText, R.attr.account_secure_set_rightText
        };

        public static final int account_secure_set_item_style_account_secure_set_leftText = 0;

        public static final int account_secure_set_item_style_account_secure_set_rightText = 1;

        /**
         * myaccount_leftIcon is read at 0, myaccount_leftText at 1 and
         * myaccount_isShow_right_arraw, the last entry, at 2.
         */
        public static final int[] myaccount_item_style = {
                R.attr.myaccount_leftIcon, R.attr.myaccount_leftText,
                R.attr.myaccount_isShow_right_arraw
        };

        public static final int myaccount_item_style_myaccount_isShow_right_arraw = 2;

        public static final int myaccount_item_style_myaccount_leftIcon = 0;

        public static final int myaccount_item_style_myaccount_leftText = 1;
    }
}
