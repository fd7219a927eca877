/*
 * Captures the generic type ArrayList<WidgetItem> at runtime for Gson deserialization.
 */
package com.belvonex.controlcenter.settings;

import com.belvonex.controlcenter.widgets.WidgetItem;

import java.util.ArrayList;

final class WidgetsListType extends com.google.gson.reflect.TypeToken<ArrayList<WidgetItem>> {}
