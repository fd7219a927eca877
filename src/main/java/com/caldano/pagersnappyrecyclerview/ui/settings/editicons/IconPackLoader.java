/*
 * Finds installed icon packs and reads the drawable names a pack lists for apps. loadIconPacks
 * asks the package manager for activities that answer a theme intent action, and turns each one
 * into an IconPackItem with package name, label and icon. loadAppFilterDrawables opens a pack's
 * appfilter file, first as an XML resource and otherwise from its assets. It walks the file with a
 * pull parser and collects each item's drawable attribute once. The constructor runs loadIconPacks
 * right away and keeps the result in packs.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import com.caldano.pagersnappyrecyclerview.ui.settings.editicons.model.IconPackItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPackLoader {

    private Context context;
    private ArrayList<IconPackItem> packs;

    public IconPackLoader(Context context) {
        this.context = context;
        loadIconPacks();
    }

    /**
     * Each call replaces packs with a new list, so lists returned earlier are not changed by later
     * calls. With no matching activities, the list is empty.
     */
    public ArrayList loadIconPacks() {
        packs = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> themeResolvers = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
        ArrayList<ResolveInfo> installedPacks = new ArrayList<>(themeResolvers);
        for (ResolveInfo resolver : installedPacks) {
            IconPackItem pack = new IconPackItem(resolver.activityInfo.packageName,
                    resolver.activityInfo.loadLabel(pm).toString(), resolver.loadIcon(pm));
            packs.add(pack);
        }
        return packs;
    }

    /**
     * Returns drawable names in file order with duplicates dropped. A missing package, a missing
     * appfilter or a parse error returns whatever was collected so far, which may be an empty
     * list.
     */
    public ArrayList<String> loadAppFilterDrawables(String packageName) {
        ArrayList<String> drawableNames = new ArrayList<>();
        HashSet<String> duplicateIcons = new HashSet<>();
        PackageManager pm = context.getPackageManager();
        try {
            Resources resources = pm.getResourcesForApplication(packageName);
            // getIdentifier returns 0 when the pack has no appfilter XML resource, which sends the
            // code to the assets copy.
            int appfilterId = resources.getIdentifier("appfilter", "xml", packageName);

            XmlPullParser xmlParser = null;
            if (appfilterId > 0) {
                xmlParser = resources.getXml(appfilterId);
            } else {
                try {
                    InputStream appfilterStream = resources.getAssets().open("appfilter.xml");

                    // An asset file is raw text and needs a new namespace-aware parser, while a
                    // compiled XML resource already comes back as a parser.
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xmlParser = factory.newPullParser();
                    xmlParser.setInput(appfilterStream, "utf-8");
                } catch (IOException e) {
                    // no appfilter.xml in the assets either
                }
            }

            // Null here means neither source exists, so the empty list is returned.
            if (xmlParser != null) {
                int eventType = xmlParser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (xmlParser.getName().equals("iconback")) {
                            for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                                if (xmlParser.getAttributeName(i).startsWith("img")) {
                                    String value = xmlParser.getAttributeValue(i);
                                }
                            }
                        } else if (xmlParser.getName().equals("iconmask")) {
                            if (xmlParser.getAttributeCount() > 0 && xmlParser.getAttributeName(0).equals("img1")) {
                                String value = xmlParser.getAttributeValue(0);
                            }
                        } else if (xmlParser.getName().equals("iconupon")) {
                            if (xmlParser.getAttributeCount() > 0 && xmlParser.getAttributeName(0).equals("img1")) {
                                String value = xmlParser.getAttributeValue(0);
                            }
                        } else if (xmlParser.getName().equals("scale")) {
                            if (xmlParser.getAttributeCount() > 0) {
                                xmlParser.getAttributeName(0).equals("factor");
                            }
                        } else if (xmlParser.getName().equals("item")) {
                            String componentName = "";
                            for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                                if (xmlParser.getAttributeName(i).equals("component")) {
                                    componentName = xmlParser.getAttributeValue(i);
                                } else if (xmlParser.getAttributeName(i).equals("drawable")) {
                                    // HashSet.add returns false for a name already seen, so each
                                    // drawable is kept once in first-seen order. For example,
                                    // items naming a, b, a give [a, b].
                                    if (duplicateIcons.add(xmlParser.getAttributeValue(i))) {
                                        //All duplicates get removed
                                        drawableNames.add(xmlParser.getAttributeValue(i));
                                    }
                                }
                            }
                        }
                    }
                    // next() may throw XmlPullParserException or IOException, which the outer
                    // catches turn into an early return of the names gathered so far.
                    eventType = xmlParser.next();
                }
            }
        } catch (PackageManager.NameNotFoundException | XmlPullParserException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawableNames;
    }
}
