/*
 * Gives Gson the generic list type used to read cached banners.
 */
package com.belvonex.controlcenter.storage;

import com.belvonex.controlcenter.selection.SelectableItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassing keeps the List type argument past erasure.
 */
final class ItemListType extends TypeToken<List<SelectableItem>> {

}
