/*
 * Reads ConstraintLayout attributes from a compiled XML parser into nullable holders, fills every
 * attribute left absent from a default style or a fixed default, and later copies the complete set
 * onto ConstraintLayout.LayoutParams. A Builder receives one attribute index at a time through
 * parseLayoutAttr and parseConstraintAttr. Each of these switches on the attribute name and calls
 * a typed read helper that turns a resource reference or a literal into a number, string or
 * boolean. build then resolves each null field and marks the holder resolved, and applyTo refuses
 * to run before that point. Style lookups are memoised in a SparseArray keyed by attribute id,
 * which callers may share between builders through setAttrCache.
 */
package com.belvonex.controlcenter.views.constraint;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.R;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

/**
 * Result of Builder.build: holds the resolved layout data for one view, or none, and applies it to
 * a LayoutParams. The constructor is private, so instances come only from Builder.
 */
final class ConstraintAttrs {

    /**
     * String forms of the LayoutParams size constants, compared against raw attribute text in
     * readDimension; with the platform values MATCH_PARENT -1 and WRAP_CONTENT -2, the bare
     * literals "-1" and "-2" are recognised.
     */
    private static final String matchParentValue = String.valueOf(ConstraintLayout.LayoutParams.MATCH_PARENT);
    private static final String wrapContentValue = String.valueOf(ConstraintLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Both zero strings are "0": zeroValue is matched by readDimension, and zeroAltValue, through
     * getZeroAltValue, by readConstraintId to mean the parent.
     */
    private static final String zeroValue = String.valueOf(0);
    private static final String zeroAltValue = String.valueOf(0);

    private final int viewId;
    /**
     * Null when the builder was created with resolveLayout false, in which case the methods below
     * fall back to a no-op or to View.VISIBLE. When non-null, it is the same object the builder
     * filled, held by reference.
     */
    private final OptionalConstraintLayoutParams layoutParams;

    static String getZeroAltValue() {
        return zeroAltValue;
    }

    static String getWrapContentValue() {
        return wrapContentValue;
    }

    /**
     * Unboxes the visibility field, which build fills before handing out any instance that has
     * layout data.
     */
    public int getVisibility() {
        return layoutParams != null ? layoutParams.visibility : View.VISIBLE;
    }

    private ConstraintAttrs(int viewId, OptionalConstraintLayoutParams layoutParams) {
        this.viewId = viewId;
        this.layoutParams = layoutParams;
    }

    /**
     * Does nothing when no layout data was requested, leaving params exactly as they were.
     */
    void applyTo(ConstraintLayout.LayoutParams params) {
        if (layoutParams != null) {
            layoutParams.applyTo(params);
        }
    }

    /**
     * Changes only the value getVisibility returns; applyTo copies no visibility, so the caller
     * has to apply it to the view itself. Ignored when there is no layout data.
     */
    public void setVisibility(int visibility) {
        if (layoutParams != null) {
            layoutParams.visibility = visibility;
        }
    }

    /**
     * Boxed copy of the ConstraintLayout.LayoutParams fields in which null means the attribute did
     * not appear in the parsed XML. Builder.build replaces the nulls with style or default values.
     * A few fields may stay null: dimensionRatio when no ratio is given anywhere, layoutMargin,
     * which only feeds the side margins, and marginStart/marginEnd below API 17.
     */
    private static final class OptionalConstraintLayoutParams {
        /**
         * Anchor targets: 0 for the parent, -1 for none, otherwise the resource id returned by
         * readConstraintId.
         */
        Integer leftToLeft;
        Integer leftToRight;
        Integer rightToLeft;
        Integer rightToRight;
        Integer topToTop;
        Integer topToBottom;
        Integer bottomToTop;
        Integer bottomToBottom;
        Integer baselineToBaseline;
        Integer startToStart;
        Integer startToEnd;
        Integer endToStart;
        Integer endToEnd;

        /**
         * Biases fall back to 0.5 both when an XML literal cannot be read and when nothing
         * supplies a value.
         */
        Float horizontalBias;
        Float verticalBias;

        /**
         * Kept as the raw text and copied unparsed to LayoutParams.dimensionRatio.
         */
        String dimensionRatio;

        /**
         * Circle target id, radius in pixels read with readMargin, and angle as a float; when
         * nothing supplies them they default to -1, 0 and 0.
         */
        Integer circleConstraint;
        Integer circleRadius;
        Float circleAngle;

        /**
         * Holds View constants rather than XML enum ordinals, because readVisibility maps the
         * ordinals before they are stored.
         */
        Integer visibility;

        /**
         * Pixel sizes or the MATCH_PARENT/WRAP_CONTENT constants, coming from readDimension or
         * TypedArray.getLayoutDimension.
         */
        Integer layoutWidth;
        Integer layoutHeight;
        Float widthPercent;
        Float heightPercent;
        Integer orientation;

        /**
         * Pixel margins. When absent everywhere, the goneMargin fields default to
         * ConstraintLayout.LayoutParams.UNSET, the four sides to 0, and start/end to
         * Integer.MIN_VALUE.
         */
        Integer marginLeft;
        Integer marginRight;
        Integer marginTop;
        Integer marginBottom;
        Integer marginStart;
        Integer marginEnd;
        Integer goneMarginLeft;
        Integer goneMarginTop;
        Integer goneMarginRight;
        Integer goneMarginBottom;
        Integer goneMarginStart;
        Integer goneMarginEnd;

        /**
         * Guideline position: begin and end in pixels, percent as a fraction; each defaults to -1
         * when not given anywhere.
         */
        Integer guideBegin;
        Integer guideEnd;
        Float guidePercent;

        /**
         * Match-constraint modes and limits; the min and max sizes are pixel dimensions read with
         * readMargin.
         */
        Integer widthDefault;
        Integer heightDefault;
        Integer widthMax;
        Integer heightMax;
        Integer widthMin;
        Integer heightMin;
        Boolean constrainedWidth;
        Boolean constrainedHeight;

        /**
         * Chain weights and chain styles; all of them default to 0.
         */
        Float horizontalWeight;
        Float verticalWeight;
        Integer horizontalChainStyle;
        Integer verticalChainStyle;

        /**
         * Shorthand margin. When it is set, build copies it into every side margin, and into
         * start/end on API 17+, instead of resolving those margins one by one.
         */
        Integer layoutMargin;

        // Set once every missing attribute has been filled in from the style or defaults
        private boolean resolved = false;

        /**
         * Every numeric and boolean field is unboxed into a primitive LayoutParams field, so a
         * null left in any of them would throw NullPointerException. The resolved check makes a
         * call before build fail with a clear message instead.
         */
        private void applyTo(ConstraintLayout.LayoutParams params) {
            if (!resolved) {
                throw new IllegalStateException("Must resolve missing attributes before applying");
            }

            params.leftToLeft = leftToLeft;
            params.leftToRight = leftToRight;
            params.rightToLeft = rightToLeft;
            params.rightToRight = rightToRight;
            params.topToTop = topToTop;
            params.topToBottom = topToBottom;
            params.bottomToTop = bottomToTop;
            params.bottomToBottom = bottomToBottom;
            params.baselineToBaseline = baselineToBaseline;
            params.startToEnd = startToEnd;
            params.startToStart = startToStart;
            params.endToStart = endToStart;
            params.endToEnd = endToEnd;
            // Side margins are plain fields on the params; start and end go through the setters
            // further down.
            params.leftMargin = marginLeft;
            params.rightMargin = marginRight;
            params.topMargin = marginTop;
            params.bottomMargin = marginBottom;
            params.goneLeftMargin = goneMarginLeft;
            params.goneTopMargin = goneMarginTop;
            params.goneRightMargin = goneMarginRight;
            params.goneBottomMargin = goneMarginBottom;
            params.goneStartMargin = goneMarginStart;
            params.goneEndMargin = goneMarginEnd;
            params.horizontalBias = horizontalBias;
            params.verticalBias = verticalBias;


            params.circleConstraint = circleConstraint;
            params.circleRadius = circleRadius;
            params.circleAngle = circleAngle;
            params.dimensionRatio = dimensionRatio;

            params.verticalWeight = verticalWeight;
            params.horizontalWeight = horizontalWeight;
            params.verticalChainStyle = verticalChainStyle;
            params.horizontalChainStyle = horizontalChainStyle;

            params.constrainedWidth = constrainedWidth;
            params.constrainedHeight = constrainedHeight;
            params.matchConstraintDefaultWidth = widthDefault;
            params.matchConstraintDefaultHeight = heightDefault;
            params.matchConstraintMaxWidth = widthMax;
            params.matchConstraintMaxHeight = heightMax;
            params.matchConstraintMinWidth = widthMin;
            params.matchConstraintMinHeight = heightMin;

            params.matchConstraintPercentWidth = widthPercent;
            params.matchConstraintPercentHeight = heightPercent;
            params.orientation = orientation;

            params.guidePercent = guidePercent;
            params.guideBegin = guideBegin;
            params.guideEnd = guideEnd;

            params.width = layoutWidth;
            params.height = layoutHeight;

            // setMarginStart/setMarginEnd exist from API 17 (JELLY_BEAN_MR1). marginStart and
            // marginEnd are unboxed only inside this branch, so older releases never read them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginStart(marginStart);
                params.setMarginEnd(marginEnd);
            }

            // Runs after every field is written, so the params recompute their derived layout
            // state from the final values; calling it earlier would leave that state based on the
            // previous fields.
            params.validate();
        }

    }

    /**
     * Collects the attributes of one view and produces a ConstraintAttrs. Usual order: construct
     * the builder, optionally call setViewId, setDefStyleAttr and setAttrCache, pass each XML
     * attribute index to both parse methods, then call build. Values parsed after the first build
     * are not resolved again.
     */
    static class Builder {

        private final Context context;

        /**
         * Maps attribute id to the value last resolved from the default style, so repeated lookups
         * skip obtainStyledAttributes. Entries are keyed only by attribute id, not by style, so
         * one cache belongs with one defStyleAttr.
         */
        private SparseArray<Object> attrCache;

        /**
         * viewId 0 means no id, as hasViewId checks. defStyleAttr 0 means no style; build then
         * creates no cache, and absent attributes get the hard-coded defaults unless a cache was
         * supplied.
         */
        private int viewId = 0;
        private int defStyleAttr = 0;

        /**
         * Null when the constructor was told not to resolve layout; both parse methods then return
         * at once.
         */
        final OptionalConstraintLayoutParams layoutParams;

        /**
         * Scratch values written and returned by the read helpers. They carry nothing from one
         * call to the next, but because they are shared, one builder must not parse from two
         * threads at once.
         */
        private int intValue;
        private float floatValue;
        private String stringValue;
        private int resourceValue;
        private boolean booleanValue;

        /**
         * Reused by readFloat to fetch float resources without allocating a TypedValue on every
         * call.
         */
        private TypedValue typedValue = new TypedValue();

        public Builder(Context context, boolean resolveLayout) {
            this.context = context;
            if (resolveLayout) {
                layoutParams = new OptionalConstraintLayoutParams();
            } else {
                layoutParams = null;
            }
        }

        /**
         * Reads an integer. getAttributeResourceValue returns the given 0 when the attribute is
         * not a reference, which selects the literal path. A reference is looked up with
         * Resources.getInteger. A literal that throws while parsing is logged and yields 0, so bad
         * input never stops parsing.
         */
        private int readResourceInt(XmlResourceParser parser, int attr) {
            resourceValue = parser.getAttributeResourceValue(attr, 0);
            if (resourceValue == 0) {
                try {
                    intValue = parser.getAttributeIntValue(attr, 0);
                } catch (RuntimeException ignored) {
                    Log.e("ConstraintX", "xmlInt: invalid resource and int value");
                    intValue = 0;
                }
            } else {
                intValue = context.getResources().getInteger(resourceValue);
            }
            return intValue;
        }

        /**
         * Reads layout_width/layout_height as pixels, taking the text from readString so a
         * reference resolves to its string first. dp and dip are scaled by display density and px
         * is truncated. The MATCH_PARENT, WRAP_CONTENT and "0" literals map to those values, and
         * anything else, including a null string or an unparsable number, gives 0. Example: "16dp"
         * at density 2.0 gives 32; "10.7px" gives 10.
         */
        private int readDimension(XmlResourceParser parser, int attr) {
            stringValue = readString(parser, attr);
            try {
                if (stringValue.endsWith("dp")) {
                    floatValue = Float.parseFloat
                            (stringValue.substring(0, stringValue.length() - 2));
                    intValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            floatValue, context.getResources().getDisplayMetrics());
                } else if (stringValue.endsWith("dip")) {
                    floatValue = Float.parseFloat
                            (stringValue.substring(0, stringValue.length() - 3));
                    intValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            floatValue, context.getResources().getDisplayMetrics());
                } else if (stringValue.endsWith("px")) {
                    floatValue = Float.parseFloat
                            (stringValue.substring(0, stringValue.length() - 2));
                    intValue = (int) floatValue;
                } else if (stringValue.equals(matchParentValue)) {
                    intValue = ConstraintLayout.LayoutParams.MATCH_PARENT;
                } else if (stringValue.equals(getWrapContentValue())) {
                    intValue = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                } else if (stringValue.equals(zeroValue)) {
                    intValue = 0;
                } else {
                    Log.e
                            ("ConstraintX",
                                    "xmlLayoutDimensions: unknown dimensions for " +
                                            stringValue + ". using match parent instead");

                    intValue = 0;
                }
            } catch (RuntimeException ignored) {
                Log.e
                        ("ConstraintX", "xmlLayoutDimensions: invalid resource and dimension value"
                                + " for " + stringValue + ", using match parent instead");
                intValue = 0;
            }
            return intValue;
        }

        /**
         * Returns the string a reference points to, otherwise the literal attribute text. A
         * failure reading the literal is logged and gives null, which callers have to handle;
         * readDimension turns it into 0.
         */
        private String readString(XmlResourceParser parser, int attr) {
            resourceValue = parser.getAttributeResourceValue(attr, 0);
            if (resourceValue == 0) {
                try {
                    stringValue = parser.getAttributeValue(attr);
                } catch (RuntimeException ignored) {
                    Log.e("ConstraintX", "xmlInt: invalid resource and string value");
                    stringValue = null;
                }
            } else {
                stringValue = context.getResources().getString(resourceValue);
            }
            return stringValue;
        }

        /**
         * Maps the XML visibility ordinals to View constants: 1 becomes INVISIBLE, 2 becomes GONE,
         * and 0 or any other value becomes VISIBLE. Example: a literal 2 yields View.GONE, which
         * is 8.
         */
        private int readVisibility(XmlResourceParser parser, int attr) {
            intValue = readResourceInt(parser, attr);
            switch (intValue) {
                case 1:
                    return View.INVISIBLE;
                case 2:
                    return View.GONE;
                default:
                    return View.VISIBLE;
            }
        }

        public Builder setDefStyleAttr(int defStyleAttr) {
            this.defStyleAttr = defStyleAttr;
            return this;
        }

        public Builder setViewId(int viewId) {
            this.viewId = viewId;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public SparseArray<Object> getAttrCache() {
            return attrCache;
        }

        public int getDefStyleAttr() {
            return defStyleAttr;
        }

        public int getViewId() {
            return viewId;
        }

        /**
         * Same reference-or-literal scheme as readResourceInt, for booleans; an unreadable literal
         * gives false.
         */
        private boolean readBoolean(XmlResourceParser parser, int attr) {
            resourceValue = parser.getAttributeResourceValue(attr, 0);
            if (resourceValue == 0) {
                try {
                    booleanValue = parser.getAttributeBooleanValue(attr, false);
                } catch (RuntimeException ignored) {
                    Log.e("ConstraintX", "xmlInt: invalid resource and boolean value");
                    booleanValue = false;
                }
            } else {
                booleanValue = context.getResources().getBoolean(resourceValue);
            }
            return booleanValue;
        }

        // "0" means the parent, "@0" means unset, anything else is a view id reference
        private int readConstraintId(XmlResourceParser parser, int attr) {
            // A reference that cannot be resolved to a resource id also falls back to -1, the same
            // value as "@0", so the anchor counts as unset.
            stringValue = parser.getAttributeValue(attr);
            if (stringValue.equals(getZeroAltValue())) {
                return 0;
            } else if (stringValue.equals("@0")) {
                return -1;
            }
            return parser.getAttributeResourceValue(attr, -1);
        }

        /**
         * Reads a pixel size for margins, radii, guide offsets and min/max limits. A literal
         * accepts dp, dip or px like readDimension, but with no MATCH_PARENT or WRAP_CONTENT
         * handling; any other suffix or a failed parse yields 0. Example: "8dp" at density 3.0
         * gives 24, and "8sp" gives 0.
         */
        private int readMargin(XmlResourceParser parser, int attr) {
            resourceValue = parser.getAttributeResourceValue(attr, 0);
            if (resourceValue == 0) {
                try {
                    stringValue = parser.getAttributeValue(attr);
                    if (stringValue.endsWith("dp")) {
                        floatValue = Float.parseFloat
                                (stringValue.substring(0, stringValue.length() - 2));
                        intValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                floatValue, context.getResources().getDisplayMetrics());
                    } else if (stringValue.endsWith("dip")) {
                        floatValue = Float.parseFloat
                                (stringValue.substring(0, stringValue.length() - 3));
                        intValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                floatValue, context.getResources().getDisplayMetrics());
                    } else if (stringValue.endsWith("px")) {
                        floatValue = Float.parseFloat
                                (stringValue.substring(0, stringValue.length() - 2));
                        intValue = (int) floatValue;
                    } else {
                        intValue = 0;
                    }
                } catch (RuntimeException ignored) {
                    Log.e("ConstraintX", "xmlInt: invalid resource and dimension value");
                    intValue = 0;
                }
            } else {
                // References are scaled and rounded by Resources.getDimensionPixelSize, while the
                // literals above are truncated by the int cast.
                intValue = context.getResources().getDimensionPixelSize(resourceValue);
            }
            return intValue;
        }

        /**
         * Installs a cache that several builders may share; build creates its own only when none
         * is set and defStyleAttr is non-zero.
         */
        public void setAttrCache(SparseArray<Object> attrCache) {
            this.attrCache = attrCache;
        }

        boolean hasViewId() {
            return viewId != 0;
        }

        /**
         * Stores a standard layout attribute by its name. Unknown names are ignored, so every
         * attribute can be passed both here and to parseConstraintAttr. A repeated name overwrites
         * the earlier value.
         */
        public Builder parseLayoutAttr(XmlResourceParser parser, int attr) {
            if (layoutParams == null) {
                return this;
            }
            switch (parser.getAttributeName(attr)) {
                case "layout_width":
                    layoutParams.layoutWidth = readDimension(parser, attr);
                    break;
                case "layout_height":
                    layoutParams.layoutHeight = readDimension(parser, attr);
                    break;
                case "orientation":
                    layoutParams.orientation = readResourceInt(parser, attr);
                    break;

                // Kept apart from the side margins; build decides whether the shorthand replaces
                // them.
                case "layout_margin":
                    layoutParams.layoutMargin = readMargin(parser, attr);
                    break;
                case "layout_marginLeft":
                    layoutParams.marginLeft = readMargin(parser, attr);
                    break;
                case "layout_marginRight":
                    layoutParams.marginRight = readMargin(parser, attr);
                    break;
                case "layout_marginTop":
                    layoutParams.marginTop = readMargin(parser, attr);
                    break;
                case "layout_marginBottom":
                    layoutParams.marginBottom = readMargin(parser, attr);
                    break;
                case "layout_marginEnd":
                    layoutParams.marginEnd = readMargin(parser, attr);
                    break;
                case "layout_marginStart":
                    layoutParams.marginStart = readMargin(parser, attr);
                    break;
                // Stored already mapped to a View constant.
                case "visibility":
                    layoutParams.visibility = readVisibility(parser, attr);
                    break;
            }
            return this;
        }

        /**
         * Stores a ConstraintLayout attribute by name and picks the reader by the attribute's
         * type: anchors through readConstraintId, pixel sizes through readMargin, the ratio as a
         * string, and biases, weights, percents and angles as floats. The fallback passed to
         * readFloat applies only when a literal cannot be read; absent attributes are filled later
         * by build.
         */
        public Builder parseConstraintAttr(XmlResourceParser parser, int attr) {

            String attrName = parser.getAttributeName(attr);
            if (layoutParams == null) {
                return this;
            }
            switch (attrName) {
                case "layout_constraintLeft_toLeftOf":
                    layoutParams.leftToLeft = readConstraintId(parser, attr);
                    break;
                case "layout_constraintLeft_toRightOf":
                    layoutParams.leftToRight = readConstraintId(parser, attr);
                    break;

                case "layout_constraintRight_toRightOf":
                    layoutParams.rightToRight = readConstraintId(parser, attr);
                    break;
                case "layout_constraintRight_toLeftOf":
                    layoutParams.rightToLeft = readConstraintId(parser, attr);
                    break;

                case "layout_constraintTop_toTopOf":
                    layoutParams.topToTop = readConstraintId(parser, attr);
                    break;
                case "layout_constraintTop_toBottomOf":
                    layoutParams.topToBottom = readConstraintId(parser, attr);
                    break;

                case "layout_constraintBottom_toTopOf":
                    layoutParams.bottomToTop = readConstraintId(parser, attr);
                    break;
                case "layout_constraintBottom_toBottomOf":
                    layoutParams.bottomToBottom = readConstraintId(parser, attr);
                    break;

                case "layout_constraintBaseline_toBaselineOf":
                    layoutParams.baselineToBaseline = readConstraintId(parser, attr);
                    break;

                case "layout_constraintStart_toEndOf":
                    layoutParams.startToEnd = readConstraintId(parser, attr);
                    break;
                case "layout_constraintStart_toStartOf":
                    layoutParams.startToStart = readConstraintId(parser, attr);
                    break;

                case "layout_constraintEnd_toStartOf":
                    layoutParams.endToStart = readConstraintId(parser, attr);
                    break;
                case "layout_constraintEnd_toEndOf":
                    layoutParams.endToEnd = readConstraintId(parser, attr);
                    break;

                case "layout_constraintHorizontal_bias":
                    layoutParams.horizontalBias = readFloat(parser, attr, 0.5f);
                    break;
                case "layout_constraintVertical_bias":
                    layoutParams.verticalBias = readFloat(parser, attr, 0.5f);
                    break;

                case "layout_constraintDimensionRatio":
                    layoutParams.dimensionRatio = readString(parser, attr);
                    break;

                case "layout_constraintCircle":
                    layoutParams.circleConstraint = readConstraintId(parser, attr);
                    break;
                case "layout_constraintCircleRadius":
                    // The radius is a pixel dimension, so it shares readMargin with the margins.
                    layoutParams.circleRadius = readMargin(parser, attr);
                    break;
                case "layout_constraintCircleAngle":
                    layoutParams.circleAngle = readFloat(parser, attr, 0f);
                    break;

                case "layout_goneMarginLeft":
                    layoutParams.goneMarginLeft = readMargin(parser, attr);
                    break;
                case "layout_goneMarginTop":
                    layoutParams.goneMarginTop = readMargin(parser, attr);
                    break;
                case "layout_goneMarginRight":
                    layoutParams.goneMarginRight = readMargin(parser, attr);
                    break;
                case "layout_goneMarginBottom":
                    layoutParams.goneMarginBottom = readMargin(parser, attr);
                    break;
                case "layout_goneMarginStart":
                    layoutParams.goneMarginStart = readMargin(parser, attr);
                    break;
                case "layout_goneMarginEnd":
                    layoutParams.goneMarginEnd = readMargin(parser, attr);
                    break;

                case "layout_constraintVertical_weight":
                    layoutParams.verticalWeight = readFloat(parser, attr, 0f);
                    break;
                case "layout_constraintHorizontal_weight":
                    layoutParams.horizontalWeight = readFloat(parser, attr, 0f);
                    break;
                case "layout_constraintHorizontal_chainStyle":
                    layoutParams.horizontalChainStyle = readResourceInt(parser, attr);
                    break;
                case "layout_constraintVertical_chainStyle":
                    layoutParams.verticalChainStyle = readResourceInt(parser, attr);
                    break;

                case "layout_constrainedWidth":
                    layoutParams.constrainedWidth = readBoolean(parser, attr);
                    break;
                case "layout_constrainedHeight":
                    layoutParams.constrainedHeight = readBoolean(parser, attr);
                    break;

                case "layout_constraintWidth_default":
                    layoutParams.widthDefault = readResourceInt(parser, attr);
                    break;
                case "layout_constraintHeight_default":
                    layoutParams.heightDefault = readResourceInt(parser, attr);
                    break;

                // Max and min sizes reuse readMargin, so a literal such as "120dp" becomes pixels
                // and an unknown unit gives 0.
                case "layout_constraintWidth_max":
                    layoutParams.widthMax = readMargin(parser, attr);
                    break;
                case "layout_constraintHeight_max":
                    layoutParams.heightMax = readMargin(parser, attr);
                    break;

                case "layout_constraintWidth_min":
                    layoutParams.widthMin = readMargin(parser, attr);
                    break;
                case "layout_constraintHeight_min":
                    layoutParams.heightMin = readMargin(parser, attr);
                    break;

                // Percent falls back to 1, the whole available size, when the literal is
                // unreadable.
                case "layout_constraintWidth_percent":
                    layoutParams.widthPercent = readFloat(parser, attr, 1f);
                    break;
                case "layout_constraintHeight_percent":
                    layoutParams.heightPercent = readFloat(parser, attr, 1f);
                    break;

                case "layout_constraintGuide_begin":
                    layoutParams.guideBegin = readMargin(parser, attr);
                    break;
                case "layout_constraintGuide_end":
                    layoutParams.guideEnd = readMargin(parser, attr);
                    break;
                case "layout_constraintGuide_percent":
                    layoutParams.guidePercent = readFloat(parser, attr, 0.5f);
                    break;

            }
            return this;
        }

        /**
         * Resolution order shared by every resolve helper: an XML value wins, then a cached style
         * value of the matching type, then a fresh lookup of attrId in defStyleAttr, whose result
         * is cached. With no cache at all, the hard-coded default is returned. getLayoutDimension
         * accepts both pixel sizes and the match_parent/wrap_content values.
         */
        private int resolveLayoutDimension(Integer optionalValue, int attrId, int defaultValue) {
            if (optionalValue != null) {
                return optionalValue;
            }
            if (attrCache != null) {
                Object cachedValue = attrCache.get(attrId);
                // A cached entry of another type, stored under the same id by a different helper,
                // is ignored and overwritten by the fresh lookup.
                if (cachedValue instanceof Integer) {
                    return (int) cachedValue;
                }
                // The TypedArray is recycled right after reading because it comes from a shared
                // pool. The result is cached even when it is only the default, so later lookups
                // skip the style.
                TypedArray array = context.obtainStyledAttributes(defStyleAttr, new int[]{attrId});
                int result = array.getLayoutDimension(0, defaultValue);
                array.recycle();
                attrCache.put(attrId, result);
                return result;
            }
            return defaultValue;
        }

        /**
         * Reads a float. A reference is resolved through Resources.getValue with references
         * followed, and a literal through getAttributeFloatValue. A literal that fails to read
         * yields defaultValue.
         */
        private float readFloat(XmlResourceParser parser, int attr, float defaultValue) {
            resourceValue = parser.getAttributeResourceValue(attr, 0);
            if (resourceValue == 0) {
                try {
                    floatValue = parser.getAttributeFloatValue(attr, defaultValue);
                } catch (RuntimeException ignored) {
                    Log.e("ConstraintX", "xmlFloat: invalid resource and float value");
                    floatValue = defaultValue;
                }
            } else {
                typedValue.type = TypedValue.TYPE_FLOAT;
                context.getResources().getValue(resourceValue, typedValue, true);
                // getFloat interprets the raw data as a float, so the referenced resource has to
                // hold a float value.
                floatValue = typedValue.getFloat();
            }
            return floatValue;
        }

        /**
         * Float counterpart of resolveLayoutDimension; when the style lacks the attribute,
         * defaultValue is returned and that default is cached too.
         */
        private float resolveFloat(Float optionalValue, int attrId, float defaultValue) {
            if (optionalValue != null) {
                return optionalValue;
            }
            if (attrCache != null) {
                Object cachedValue = attrCache.get(attrId);
                if (cachedValue instanceof Float) {
                    return (float) cachedValue;
                }
                TypedArray array = context.obtainStyledAttributes(defStyleAttr, new int[]{attrId});
                float result = array.getFloat(0, defaultValue);
                array.recycle();
                attrCache.put(attrId, result);
                return result;
            }
            return defaultValue;
        }

        /**
         * Like resolveLayoutDimension, but it reads the style with getDimensionPixelSize, which
         * rounds to whole pixels. A style value of 1.5px therefore gives 2 here, while readMargin
         * truncates the literal "1.5px" to 1.
         */
        private int resolveDimensionPixel(Integer optionalValue, int attrId, int defaultValue) {
            if (optionalValue != null) {
                return optionalValue;
            }
            if (attrCache != null) {
                Object cachedValue = attrCache.get(attrId);
                if (cachedValue instanceof Integer) {
                    return (int) cachedValue;
                }
                TypedArray array = context.obtainStyledAttributes(defStyleAttr, new int[]{attrId});
                int result = array.getDimensionPixelSize(0, defaultValue);
                array.recycle();
                attrCache.put(attrId, result);
                return result;
            }
            return defaultValue;
        }

        /**
         * Returns a boxed Boolean to match the field type; the primitive results autobox.
         */
        private Boolean resolveBoolean(Boolean optionalValue, int attrId,
                                       boolean defaultValue) {
            if (optionalValue != null) {
                return optionalValue;
            }
            if (attrCache != null) {
                Object cachedValue = attrCache.get(attrId);
                if (cachedValue instanceof Boolean) {
                    return (boolean) cachedValue;
                }
                TypedArray array = context.obtainStyledAttributes(defStyleAttr, new int[]{attrId});
                boolean result = array.getBoolean(0, defaultValue);
                array.recycle();
                attrCache.put(attrId, result);
                return result;
            }
            return defaultValue;
        }

        /**
         * Reads the style with TypedArray.getInt, so enum-valued attributes such as chain styles
         * arrive as their integer values.
         */
        private int resolveInt(Integer optionalValue, int attrId, int defaultValue) {
            if (optionalValue != null) {
                return optionalValue;
            }
            if (attrCache != null) {
                Object cachedValue = attrCache.get(attrId);
                if (cachedValue instanceof Integer) {
                    return (int) cachedValue;
                }
                TypedArray array = context.obtainStyledAttributes(defStyleAttr, new int[]{attrId});
                int result = array.getInt(0, defaultValue);
                array.recycle();
                attrCache.put(attrId, result);
                return result;
            }
            return defaultValue;
        }

        /**
         * Unlike the other helpers, the style lookup ignores defaultValue: TypedArray.getString
         * gives null when the style lacks the attribute, and that null is returned. A cached null
         * never matches instanceof String, so it is looked up again on the next call.
         */
        private String resolveString(String optionalValue, int attrId, String defaultValue) {
            if (optionalValue != null) {
                return optionalValue;
            }
            if (attrCache != null) {
                Object cachedValue = attrCache.get(attrId);
                if (cachedValue instanceof String) {
                    return (String) cachedValue;
                }
                TypedArray array = context.obtainStyledAttributes(defStyleAttr, new int[]{attrId});
                String result = array.getString(0);
                array.recycle();
                attrCache.put(attrId, result);
                return result;
            }
            return defaultValue;
        }

        /**
         * The ConstraintAttrs is created before resolution; this works because it holds the same
         * holder object that is filled in below. Thanks to the resolved flag, a second build
         * returns a new ConstraintAttrs over the already resolved holder without reading the style
         * again.
         */
        ConstraintAttrs build() {
            // A style with no supplied cache still gets a private one, because the resolve helpers
            // consult the style only when a cache exists.
            if (attrCache == null && defStyleAttr != 0) {
                attrCache = new SparseArray<>();
            }
            ConstraintAttrs attrs = new ConstraintAttrs(viewId, layoutParams);
            if (layoutParams != null && !layoutParams.resolved) {
                // Sizes default to 0 when absent from both the XML and the style.
                layoutParams.layoutWidth = resolveLayoutDimension(layoutParams.layoutWidth,
                        android.R.attr.layout_width, 0);
                layoutParams.layoutHeight = resolveLayoutDimension(layoutParams.layoutHeight,
                        android.R.attr.layout_height, 0);

                layoutParams.guideBegin = resolveDimensionPixel(layoutParams.guideBegin,
                        R.attr.layout_constraintGuide_begin, -1);
                layoutParams.guideEnd = resolveDimensionPixel(layoutParams.guideEnd,
                        R.attr.layout_constraintGuide_end, -1);
                layoutParams.guidePercent = resolveFloat(layoutParams.guidePercent,
                        R.attr.layout_constraintGuide_percent, -1f);

                // Anchors default to -1, the unset value that readConstraintId also gives for
                // "@0".
                layoutParams.leftToLeft = resolveInt(layoutParams.leftToLeft,
                        R.attr.layout_constraintLeft_toLeftOf,
                        -1);
                layoutParams.leftToRight = resolveInt(layoutParams.leftToRight,
                        R.attr.layout_constraintLeft_toRightOf,
                        -1);
                layoutParams.rightToLeft = resolveInt(layoutParams.rightToLeft,
                        R.attr.layout_constraintRight_toLeftOf,
                        -1);
                layoutParams.rightToRight = resolveInt(layoutParams.rightToRight,
                        R.attr.layout_constraintRight_toRightOf,
                        -1);
                layoutParams.topToTop = resolveInt(layoutParams.topToTop,
                        R.attr.layout_constraintTop_toTopOf,
                        -1);
                layoutParams.topToBottom = resolveInt(layoutParams.topToBottom,
                        R.attr.layout_constraintTop_toBottomOf,
                        -1);
                layoutParams.bottomToTop = resolveInt(layoutParams.bottomToTop,
                        R.attr.layout_constraintBottom_toTopOf,
                        -1);
                layoutParams.bottomToBottom = resolveInt(layoutParams.bottomToBottom,
                        R.attr.layout_constraintBottom_toBottomOf,
                        -1);
                layoutParams.baselineToBaseline = resolveInt(layoutParams.baselineToBaseline,
                        R.attr.layout_constraintBaseline_toBaselineOf,
                        -1);
                layoutParams.startToEnd = resolveInt(layoutParams.startToEnd,
                        R.attr.layout_constraintStart_toEndOf,
                        -1);
                layoutParams.startToStart = resolveInt(layoutParams.startToStart,
                        R.attr.layout_constraintStart_toStartOf,
                        -1);
                layoutParams.endToStart = resolveInt(layoutParams.endToStart,
                        R.attr.layout_constraintEnd_toStartOf,
                        -1);
                layoutParams.endToEnd = resolveInt(layoutParams.endToEnd,
                        R.attr.layout_constraintEnd_toEndOf,
                        -1);

                layoutParams.horizontalBias = resolveFloat(layoutParams.horizontalBias,
                        R.attr.layout_constraintHorizontal_bias, 0.5f);
                layoutParams.verticalBias = resolveFloat(layoutParams.verticalBias,
                        R.attr.layout_constraintVertical_bias, 0.5f);

                layoutParams.dimensionRatio = resolveString(layoutParams.dimensionRatio,
                        R.attr.layout_constraintDimensionRatio, null);

                layoutParams.circleConstraint = resolveInt(layoutParams.circleConstraint,
                        R.attr.layout_constraintCircle, -1);
                layoutParams.circleRadius = resolveDimensionPixel(layoutParams.circleRadius,
                        R.attr.layout_constraintCircleRadius, 0);
                layoutParams.circleAngle = resolveFloat(layoutParams.circleAngle,
                        R.attr.layout_constraintCircleAngle, 0f);

                layoutParams.widthPercent = resolveFloat(layoutParams.widthPercent,
                        R.attr.layout_constraintWidth_percent, 1f);
                layoutParams.heightPercent = resolveFloat(layoutParams.heightPercent,
                        R.attr.layout_constraintHeight_percent, 1f);
                // Orientation defaults to -1 when neither the XML nor the style sets it.
                layoutParams.orientation = resolveInt(layoutParams.orientation,
                        android.R.attr.orientation, -1);

                // An explicit layout_margin overrides every individual margin
                if (layoutParams.layoutMargin != null) {
                    // The style is not consulted for any margin on this path. Example:
                    // layout_margin 8px together with layout_marginLeft 4px gives 8 on all four
                    // sides.
                    layoutParams.marginBottom = layoutParams.marginRight = layoutParams.marginTop
                            = layoutParams.marginLeft = layoutParams.layoutMargin;
                    // Start and end follow the shorthand only on releases where applyTo passes
                    // them on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams.marginStart = layoutParams.marginEnd = layoutParams.layoutMargin;
                    }
                } else {
                    // The four sides default to 0. Start and end default to Integer.MIN_VALUE, so
                    // a relative margin set nowhere stays distinct from an explicit 0 when it
                    // reaches setMarginStart/setMarginEnd.
                    layoutParams.marginLeft = resolveDimensionPixel(layoutParams.marginLeft,
                            android.R.attr.layout_marginLeft, 0);
                    layoutParams.marginTop = resolveDimensionPixel(layoutParams.marginTop,
                            android.R.attr.layout_marginTop, 0);
                    layoutParams.marginRight = resolveDimensionPixel(layoutParams.marginRight,
                            android.R.attr.layout_marginRight, 0);
                    layoutParams.marginBottom = resolveDimensionPixel(layoutParams.marginBottom,
                            android.R.attr.layout_marginBottom, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        layoutParams.marginStart = resolveDimensionPixel(layoutParams.marginStart,
                                android.R.attr.layout_marginStart, Integer.MIN_VALUE);
                        layoutParams.marginEnd = resolveDimensionPixel(layoutParams.marginEnd,
                                android.R.attr.layout_marginEnd, Integer.MIN_VALUE);
                    }
                }
                // Falls back to View.VISIBLE when neither the XML nor the style sets it.
                layoutParams.visibility = resolveInt(layoutParams.visibility,
                        android.R.attr.visibility, View.VISIBLE);

                // Gone margins default to ConstraintLayout.LayoutParams.UNSET rather than 0 when
                // given nowhere.
                layoutParams.goneMarginLeft = resolveDimensionPixel(layoutParams.goneMarginLeft,
                        R.attr.layout_goneMarginLeft, ConstraintLayout.LayoutParams.UNSET);
                layoutParams.goneMarginTop = resolveDimensionPixel(layoutParams.goneMarginTop,
                        R.attr.layout_goneMarginTop, ConstraintLayout.LayoutParams.UNSET);
                layoutParams.goneMarginRight = resolveDimensionPixel(layoutParams.goneMarginRight,
                        R.attr.layout_goneMarginRight, ConstraintLayout.LayoutParams.UNSET);
                layoutParams.goneMarginBottom = resolveDimensionPixel(layoutParams.goneMarginBottom,
                        R.attr.layout_goneMarginBottom, ConstraintLayout.LayoutParams.UNSET);
                layoutParams.goneMarginEnd = resolveDimensionPixel(layoutParams.goneMarginEnd,
                        R.attr.layout_goneMarginEnd, ConstraintLayout.LayoutParams.UNSET);
                layoutParams.goneMarginStart = resolveDimensionPixel(layoutParams.goneMarginStart,
                        R.attr.layout_goneMarginStart, ConstraintLayout.LayoutParams.UNSET);

                // Weights and chain styles default to 0.
                layoutParams.verticalWeight = resolveFloat(layoutParams.verticalWeight,
                        R.attr.layout_constraintVertical_weight, 0);
                layoutParams.horizontalWeight = resolveFloat(layoutParams.horizontalWeight,
                        R.attr.layout_constraintHorizontal_weight, 0);
                layoutParams.horizontalChainStyle = resolveInt(layoutParams.horizontalChainStyle,
                        R.attr.layout_constraintHorizontal_chainStyle, 0);
                layoutParams.verticalChainStyle = resolveInt(layoutParams.verticalChainStyle,
                        R.attr.layout_constraintVertical_chainStyle, 0);
                // Constrained sizing is off unless the XML or the style turns it on.
                layoutParams.constrainedWidth = resolveBoolean(layoutParams.constrainedWidth,
                        R.attr.layout_constrainedWidth, false);
                layoutParams.constrainedHeight = resolveBoolean(layoutParams.constrainedHeight,
                        R.attr.layout_constrainedHeight, false);

                // Match-constraint modes default to 0.
                layoutParams.widthDefault = resolveInt(layoutParams.widthDefault,
                        R.attr.layout_constraintWidth_default,
                        0);
                layoutParams.heightDefault = resolveInt(layoutParams.heightDefault,
                        R.attr.layout_constraintHeight_default,
                        0);

                // Min and max limits default to 0 pixels.
                layoutParams.widthMax = resolveDimensionPixel(layoutParams.widthMax,
                        R.attr.layout_constraintWidth_max, 0);
                layoutParams.heightMax = resolveDimensionPixel(layoutParams.heightMax,
                        R.attr.layout_constraintHeight_max, 0);
                layoutParams.widthMin = resolveDimensionPixel(layoutParams.widthMin,
                        R.attr.layout_constraintWidth_min, 0);
                layoutParams.heightMin = resolveDimensionPixel(layoutParams.heightMin,
                        R.attr.layout_constraintHeight_min, 0);
                // Set only after every field above has been assigned, so applyTo can rely on it.
                layoutParams.resolved = true;
            }
            // Returned even when layoutParams is null, which gives an instance whose applyTo does
            // nothing.
            return attrs;
        }
    }

}
