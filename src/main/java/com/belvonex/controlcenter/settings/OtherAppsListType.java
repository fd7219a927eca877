package com.belvonex.controlcenter.settings;

import com.belvonex.controlcenter.otherapps.AppEntry;

import java.util.List;

final class OtherAppsListType extends d.d.d.c.a_2<List<AppEntry>> {
}
