package androidx.cardview;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int cardBackgroundColor = 2130968709;
        public static final int cardCornerRadius = 2130968710;
        public static final int cardElevation = 2130968711;
        public static final int cardMaxElevation = 2130968713;
        public static final int cardPreventCornerOverlap = 2130968714;
        public static final int cardUseCompatPadding = 2130968715;
        public static final int cardViewStyle = 2130968716;
        public static final int contentPadding = 2130968815;
        public static final int contentPaddingBottom = 2130968816;
        public static final int contentPaddingLeft = 2130968817;
        public static final int contentPaddingRight = 2130968818;
        public static final int contentPaddingTop = 2130968819;
    }

    public static final class color {
        private color() {
        }

        public static final int cardview_dark_background = 2131099698;
        public static final int cardview_light_background = 2131099699;
        public static final int cardview_shadow_end_color = 2131099700;
        public static final int cardview_shadow_start_color = 2131099701;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int cardview_compat_inset_shadow = 2131165282;
        public static final int cardview_default_elevation = 2131165283;
        public static final int cardview_default_radius = 2131165284;
    }

    public static final class style {
        private style() {
        }

        public static final int Base_CardView = 2131886097;
        public static final int CardView = 2131886308;
        public static final int CardView_Dark = 2131886309;
        public static final int CardView_Light = 2131886310;
    }

    /**
     * Attributes that can be used with a CardView.
     * <p>Includes the following declarations:</p>
     * <ul>
     * <li>{@link androidx.cardview.R.styleable#CardView android:minWidth}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView android:minHeight}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView cardBackgroundColor}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView cardCornerRadius}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView cardElevation}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView cardMaxElevation}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView cardPreventCornerOverlap}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView cardUseCompatPadding}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView contentPadding}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView contentPaddingBottom}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView contentPaddingLeft}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView contentPaddingRight}</li>
     * <li>{@link androidx.cardview.R.styleable#CardView contentPaddingTop}</li>
     * </ul>
     *
     * @see #CardView_android_minWidth
     * @see #CardView_android_minHeight
     * @see #CardView_cardBackgroundColor
     * @see #CardView_cardCornerRadius
     * @see #CardView_cardElevation
     * @see #CardView_cardMaxElevation
     * @see #CardView_cardPreventCornerOverlap
     * @see #CardView_cardUseCompatPadding
     * @see #CardView_contentPadding
     * @see #CardView_contentPaddingBottom
     * @see #CardView_contentPaddingLeft
     * @see #CardView_contentPaddingRight
     * @see #CardView_contentPaddingTop
     */
    public static final class styleable {
        private styleable() {
        }

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minWidth
         */
        public static final int CardView_android_minWidth = 0;

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minHeight
         */
        public static final int CardView_android_minHeight = 1;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardBackgroundColor = 2;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardCornerRadius = 3;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardElevation = 4;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardMaxElevation = 5;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardPreventCornerOverlap = 6;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardUseCompatPadding = 7;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPadding = 8;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingBottom = 9;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingLeft = 10;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingRight = 11;

        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingTop = 12;

        /**
         * Attributes that can be used with a CardView.
         * <p>Includes the following declarations:</p>
         * <ul>
         * <li>{@link androidx.cardview.R.styleable#CardView android:minWidth}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView android:minHeight}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView cardBackgroundColor}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView cardCornerRadius}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView cardElevation}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView cardMaxElevation}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView cardPreventCornerOverlap}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView cardUseCompatPadding}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView contentPadding}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView contentPaddingBottom}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView contentPaddingLeft}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView contentPaddingRight}</li>
         * <li>{@link androidx.cardview.R.styleable#CardView contentPaddingTop}</li>
         * </ul>
         *
         * @see #CardView_android_minWidth
         * @see #CardView_android_minHeight
         * @see #CardView_cardBackgroundColor
         * @see #CardView_cardCornerRadius
         * @see #CardView_cardElevation
         * @see #CardView_cardMaxElevation
         * @see #CardView_cardPreventCornerOverlap
         * @see #CardView_cardUseCompatPadding
         * @see #CardView_contentPadding
         * @see #CardView_contentPaddingBottom
         * @see #CardView_contentPaddingLeft
         * @see #CardView_contentPaddingRight
         * @see #CardView_contentPaddingTop
         */
        public static final int[] CardView = {
                0x0101013f, 0x01010140, 0x7f040085, 0x7f040086,
                0x7f040087, 0x7f040089, 0x7f04008a, 0x7f04008b,
                0x7f0400ef, 0x7f0400f0, 0x7f0400f1, 0x7f0400f2,
                0x7f0400f3
        };
    }
}
