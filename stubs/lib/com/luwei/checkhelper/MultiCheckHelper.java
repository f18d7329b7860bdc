// Stand-in for CheckHelper's MultiCheckHelper: any number of items checked; a click toggles one.
package com.luwei.checkhelper;

import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class MultiCheckHelper extends CheckHelper {
    private final LinkedHashSet<Object> checked = new LinkedHashSet<>();

    @Override public boolean hasChecked() { return !checked.isEmpty(); }

    @Override public boolean isChecked(Object data) { return data != null && checked.contains(data); }

    /** A copy of the checked items, in checking order. */
    public Set<Object> getChecked() { return new LinkedHashSet<>(checked); }

    /** The checked items of one type. */
    public <T> Set<T> getChecked(Class<T> type) {
        Set<T> out = new LinkedHashSet<>();
        for (Object o : checked) if (type.isInstance(o)) out.add(type.cast(o));
        return out;
    }

    @Override public void add(Object data) {
        if (data != null && checked.add(data)) update(data, true, false, null);
    }

    @Override public void remove(Object data) {
        if (data != null && checked.remove(data)) update(data, false, false, null);
    }

    @Override public void unCheckAll(RecyclerView.Adapter<?> adapter) {
        for (Object o : new ArrayList<>(checked)) remove(o);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override protected void setChecked(Object data, boolean check, RecyclerView.ViewHolder by) {
        if (check ? checked.add(data) : checked.remove(data)) update(data, check, true, by);
    }
}
