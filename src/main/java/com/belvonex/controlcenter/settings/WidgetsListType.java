package com.belvonex.controlcenter.settings;

import com.belvonex.controlcenter.widgets.WidgetItem;

import java.util.ArrayList;

final class WidgetsListType extends d.d.d.c.a_2<ArrayList<WidgetItem>> {}
