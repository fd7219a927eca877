package com.belvonex.controlcenter.storage;

import com.belvonex.controlcenter.selection.SelectableItem;

import d.d.d.c.a_2;

import java.util.List;

final class ItemListType extends a_2<List<SelectableItem>> {

}
