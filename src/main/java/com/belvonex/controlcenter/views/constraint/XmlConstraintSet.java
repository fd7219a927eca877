/*
 * Loads a layout resource's XML and, without inflating any views, builds one ConstraintAttrs per
 * view id, then applies them to the matching children of a ConstraintLayout. loadLayout resets
 * state and calls parseLayout, which walks the start tags and recurses into `include` layouts,
 * with nestingDepth counting the recursion. Each tag that carries an id is stored in
 * constraintSets under that id. Builders that share a style id pass an attribute cache from one to
 * the next. The `inflating` flag is set by loadLayout and cleared by clone, and it decides whether
 * applyTo and setVisibility work on the loaded attributes or on the base ConstraintSet.
 */
package com.belvonex.controlcenter.views.constraint;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A xml implementation to {@link ConstraintSet}
 *
 */
public class XmlConstraintSet extends ConstraintSet {

    /**
     * Maps view id to parsed attributes; parseLayout fills it, applyTo and setVisibility read it,
     * and loadLayout empties it first.
     */
    private final SparseArray<ConstraintAttrs> constraintSets = new SparseArray<>();
    /**
     * Builder for the tag being parsed; it is reset to null at each start tag and after each
     * stored tag so no attributes carry over, except when an included root hands its builder back
     * to the caller.
     */
    private ConstraintAttrs.Builder currentBuilder;
    /**
     * Recursion depth of parseLayout: 1 inside the base layout, 2 or more inside included layouts.
     */
    private int nestingDepth = 0;
    /**
     * Maps a style resource id to the attribute cache of the last builder built with that style.
     */
    private final SparseArray<SparseArray<Object>> styleAttrCaches = new SparseArray<>();
    private boolean inflating = false;
    /**
     * Layout id from the most recent include tag, or 0 when the tag has no layout attribute.
     */
    private int includeLayoutId;

    /**
     * Skips every event that is not a start tag, and every tag without attributes; isBaseLayout is
     * passed unchanged into builders and into recursive calls.
     */
    private void parseLayout(Context context, int id, boolean isBaseLayout) throws
            XmlPullParserException, IOException {
        try (XmlResourceParser parser = context.getResources().getLayout(id)) {
            if (parser.getEventType() != XmlPullParser.START_DOCUMENT) {
                throw new IOException("Invalid xml - no start document tag found");
            }
            // Incremented before any tag is read, so inside a recursive call nestingDepth > 1
            // marks tags as coming from an included file.
            nestingDepth++;
            parser.next();

            boolean subLayoutDeclared = false;

            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

                String namespace;

                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    parser.next();
                    continue;
                }

                currentBuilder = null;

                // In an included file, depth 1 is the root tag: its attributes go into a fresh
                // builder and the loop ends right after them, so the root's child tags are not
                // parsed; a merge root is skipped instead and its children are parsed like
                // ordinary tags.
                if (nestingDepth > 1) {
                    //We need to prevent parsing of complete sub layouts
                    if (parser.getDepth() == 1) {
                        subLayoutDeclared = true;

                        if (parser.getName().equals("merge")) {
                            subLayoutDeclared = false;
                            parser.next();
                            //Parse the child elements in the merge tag
                            //The merge tag is skipped since it is not needed
                            continue;
                        }
                        subLayoutDeclared = true;
                        currentBuilder = new ConstraintAttrs.Builder(context, isBaseLayout);
                    }
                }

                if (parser.getAttributeCount() <= 0) {
                    parser.next();
                    continue;
                }
                // The included layout is parsed before the include tag's own attributes are read,
                // so for a non-merge root the recursion returns with currentBuilder holding the
                // root's attributes, and the include tag's attributes are added after them into
                // the same builder before it is stored.
                if (parser.getName().equals("include")) {
                    includeLayoutId = parser.getAttributeResourceValue(null, "layout", 0);
                    if (includeLayoutId > 0) {
                        parseLayout(context, includeLayoutId, isBaseLayout);
                    }
                }
                // A fresh builder is made for ordinary tags and for include tags whose layout was
                // a merge or was absent, since those recursions end with currentBuilder null.
                if (currentBuilder == null) {
                    currentBuilder = new ConstraintAttrs.Builder(context, isBaseLayout);
                }
                // Android-namespace attributes set the view id or go to parseLayoutAttr, res-auto
                // attributes go to parseConstraintAttr, and the style attribute sets the default
                // style; any other namespace is ignored.
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    namespace = parser.getAttributeNamespace(i);

                    switch (namespace) {
                        case "http://schemas.android.com/apk/res/android":
                            switch (parser.getAttributeName(i)) {
                                case "id":
                                    //View ID is parsed
                                    currentBuilder.setViewId(parser.getAttributeResourceValue(i, 0));
                                    break;
                                default:
                                    currentBuilder.parseLayoutAttr(parser, i);
                            }
                            break;

                        case "":
                            if (parser.getAttributeName(i).equals("style")) {
                                currentBuilder.setDefStyleAttr(parser.getAttributeResourceValue(i, 0));
                            }
                            break;
                        case "http://schemas.android.com/apk/res-auto":
                            currentBuilder.parseConstraintAttr(parser, i);
                            break;
                    }
                }
                // The included root is left in currentBuilder unstored, so the caller's include
                // tag can finish and store it.
                if (subLayoutDeclared) {
                    //Sub layout attributes parsed -> exit loop
                    break;
                }
                // Tags without an id are discarded.
                if (currentBuilder.hasViewId()) {
                    //Has view ID set

                    int styleId = currentBuilder.getDefStyleAttr();

                    // Example: two views with style S; the first gets no cache, builds, and its
                    // cache is saved under S, and the second starts from that cache. The cache is
                    // read back after build, so whatever build leaves in it passes to the next
                    // view with that style.
                    if (styleId != 0) {
                        //Restore state cached for this style
                        currentBuilder.setAttrCache(styleAttrCaches.get(styleId));
                    }

                    constraintSets.put(currentBuilder.getViewId(), currentBuilder.build());

                    if (styleId != 0) {
                        //Save state from static styles
                        styleAttrCaches.put(styleId, currentBuilder.getAttrCache());
                    }

                }

                currentBuilder = null;

                parser.next();
            }
        } finally {
            // Runs in finally so an exception during parsing still restores the depth for the
            // caller.
            nestingDepth--;
        }
    }

    /**
     * This loads a xml layout file and creates a {@link ConstraintAttrs} object from the config
     * which is held in memory and applied to views when {@link #applyTo(ConstraintLayout)} is called.
     * No inflation is performed.
     *
     *
     * @param c The context required to parse the xml file
     *
     * @param constraintId The layout id from which the configuration will be loaded
     */
    public void loadLayout(Context c, int constraintId) {
        // Emptied first so ids from a previously loaded layout do not linger.
        constraintSets.clear();
        inflating = true;
        try {
            // Reset so the base layout parses at depth 1 and its root tag is not treated as an
            // included root.
            nestingDepth = 0;
            parseLayout(c, constraintId, true);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        // Also drops any entry stored under view id 0, both here and in the base set.
        clear(0);
    }

    @Override
    public void clone(ConstraintLayout constraintLayout) {
        // From here on applyTo and setVisibility use the base ConstraintSet, though applyTo still
        // applies any loaded attributes afterwards.
        super.clone(constraintLayout);
        inflating = false;
    }

    @Override
    public void clear(int viewId) {
        super.clear(viewId);
        constraintSets.remove(viewId);
    }

    @Override
    public void applyTo(ConstraintLayout constraintLayout) {
        // While loaded attributes are in use, the layout's own constraint set is cleared rather
        // than replaced with the base set's constraints.
        if (inflating) {
            //Clear the constraint set of the layout while loaded values are in use
            constraintLayout.setConstraintSet(null);
        } else {
            super.applyTo(constraintLayout);
        }

        // With nothing loaded, only the step above takes effect.
        if (constraintSets.size() < 1) {
            Log.i("ConstraintSetX", "applyTo: constraintSet is empty");
            return;
        }

        // Children are matched by view id; a child with no entry is logged and left unchanged.
        for (int i = 0; i < constraintLayout.getChildCount(); i++) {
            View child = constraintLayout.getChildAt(i);
            ConstraintAttrs constraintAttrs = constraintSets.get(child.getId());
            if (constraintAttrs == null) {
                Log.e("ConstraintSetX", "There's are no layout param for " + child);
                continue;
            }
            // Each child's layout params must be ConstraintLayout.LayoutParams, otherwise the cast
            // throws.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) child.getLayoutParams();
            constraintAttrs.applyTo(layoutParams);
            child.setVisibility(constraintAttrs.getVisibility());
            // Setting the mutated params again makes the child request a new layout.
            child.setLayoutParams(layoutParams);
        }

    }

    @Override
    public void setVisibility(int viewId, int visibility) {
        // In loaded mode the visibility is kept in the attributes and reaches the view at the next
        // applyTo; unknown ids are ignored.
        if (inflating) {
            ConstraintAttrs constraintAttrs = constraintSets.get(viewId);
            if (constraintAttrs != null) {
                constraintAttrs.setVisibility(visibility);
            }
        } else {
            super.setVisibility(viewId, visibility);
        }
    }
}
