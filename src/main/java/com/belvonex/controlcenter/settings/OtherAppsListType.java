/*
 * Captures the generic type List<AppEntry> at runtime for Gson deserialization.
 */
package com.belvonex.controlcenter.settings;

import com.belvonex.controlcenter.otherapps.AppEntry;

import java.util.List;

final class OtherAppsListType extends com.google.gson.reflect.TypeToken<List<AppEntry>> {
}
