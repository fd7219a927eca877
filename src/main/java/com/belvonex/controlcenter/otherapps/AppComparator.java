/*
 * Orders app rows with headers before apps, then selected apps before unselected ones, then by
 * label; for example, a selected Zeta comes before an unselected Alpha.
 */
package com.belvonex.controlcenter.otherapps;

import java.util.Comparator;

public class AppComparator implements Comparator<AppEntry> {
    @Override
    public int compare(AppEntry o1, AppEntry o2) {
        if(o1.isHeader() || o2.isHeader()){
            return Boolean.compare(o2.isHeader(), o1.isHeader());
        }else{
            int result = Boolean.compare(o2.isSelected(), o1.isSelected());
            if(result != 0) return result;
            return o1.getLabel().compareTo(o2.getLabel());
        }

    }
}
