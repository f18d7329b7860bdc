// Stand-in for CheckHelper (com.luwei.checkhelper): keeps which RecyclerView items are checked,
// applies the registered Checker (check / unCheck look) to the holder an item is bound to, toggles
// on clicks of the bound view, and tells the OnCheckListeners / OnSelectListeners registered for
// the item's class. The state is the helper's, so recycled holders get the right look on bind; a
// checked item's OnCheckListeners are told again on each bind (so a preselected item runs onCheck).
package com.luwei.checkhelper;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class CheckHelper {
    public interface Checker<D, V extends RecyclerView.ViewHolder> {
        void check(D data, V holder);

        void unCheck(D data, V holder);
    }

    /** Any change of an item's checked state by a click, including the uncheck of the previous one;
     *  and each bind of a checked item. */
    public interface OnCheckListener<D, V extends RecyclerView.ViewHolder> {
        void onCheck(D data, V holder, boolean checked);
    }

    /** A click on an item, with its state after the click. */
    public interface OnSelectListener<D, V extends RecyclerView.ViewHolder> {
        void onSelect(D data, V holder, boolean checked);
    }

    private final Map<Class<?>, Checker> checkers = new LinkedHashMap<>();
    private final Map<Class<?>, List<OnCheckListener>> checkListeners = new LinkedHashMap<>();
    private final Map<Class<?>, List<OnSelectListener>> selectListeners = new LinkedHashMap<>();
    /** holder -> the item it was last bound to */
    private final WeakHashMap<RecyclerView.ViewHolder, Object> bound = new WeakHashMap<>();
    private boolean canCancel = true;

    public <D> void register(Class<D> type, Checker<D, ? extends RecyclerView.ViewHolder> checker) {
        checkers.put(type, checker);
    }

    public <D> void addOnCheckListener(Class<D> type, OnCheckListener<D, ? extends RecyclerView.ViewHolder> listener) {
        checkListeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
    }

    public <D> void addOnSelectListener(Class<D> type, OnSelectListener<D, ? extends RecyclerView.ViewHolder> listener) {
        selectListeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
    }

    /** Whether clicking a checked item unchecks it (default true). */
    public boolean getCanCancel() { return canCancel; }

    public void setCanCancel(boolean canCancel) { this.canCancel = canCancel; }

    /** Shows data's state on holder now (telling the OnCheckListeners when checked), and makes clicks on clickView toggle it. */
    public void bind(Object data, RecyclerView.ViewHolder holder, View clickView) {
        bound.put(holder, data);
        look(data, holder, isChecked(data));
        clickView.setOnClickListener(v -> select(data, holder));
        if (isChecked(data)) for (OnCheckListener l : listenersFor(checkListeners, data)) l.onCheck(data, holder, true);
    }

    /** What a click on a bound item does. */
    public void select(Object data, RecyclerView.ViewHolder holder) {
        if (isChecked(data)) {
            if (!canCancel) {
                notifySelect(data, holder, true);
                return;
            }
            setChecked(data, false, holder);
            notifySelect(data, holder, false);
        } else {
            setChecked(data, true, holder);
            notifySelect(data, holder, true);
        }
    }

    public abstract boolean hasChecked();

    public abstract boolean isChecked(Object data);

    /** Checks data without telling listeners. */
    public abstract void add(Object data);

    /** Unchecks data without telling listeners. */
    public abstract void remove(Object data);

    /** Unchecks everything without telling listeners, then refreshes the adapter. */
    public abstract void unCheckAll(RecyclerView.Adapter<?> adapter);

    /** Changes the state by a click; by is the clicked holder. */
    protected abstract void setChecked(Object data, boolean checked, RecyclerView.ViewHolder by);

    /** Applies the look to the holder showing data (the tapped one, when it is bound to data), if any; with notify, tells the OnCheckListeners. */
    protected void update(Object data, boolean checked, boolean notify, RecyclerView.ViewHolder fallback) {
        RecyclerView.ViewHolder holder = fallback != null && Objects.equals(bound.get(fallback), data) ? fallback : holderOf(data);
        if (holder != null) look(data, holder, checked);
        if (!notify) return;
        // listeners always get a holder: the one showing data, else the clicked one
        RecyclerView.ViewHolder h = holder != null ? holder : fallback;
        for (OnCheckListener l : listenersFor(checkListeners, data)) l.onCheck(data, h, checked);
    }

    private void look(Object data, RecyclerView.ViewHolder holder, boolean checked) {
        Checker c = null;
        for (Map.Entry<Class<?>, Checker> e : checkers.entrySet()) if (e.getKey().isInstance(data)) c = e.getValue();
        if (c == null) return;
        if (checked) c.check(data, holder);
        else c.unCheck(data, holder);
    }

    /** The holder bound to data that is on screen, else any holder bound to it (e.g. a detached one from an earlier list). */
    private RecyclerView.ViewHolder holderOf(Object data) {
        if (data == null) return null;
        RecyclerView.ViewHolder any = null;
        for (Map.Entry<RecyclerView.ViewHolder, Object> e : bound.entrySet()) {
            if (!Objects.equals(e.getValue(), data)) continue;
            if (e.getKey().itemView.isAttachedToWindow()) return e.getKey();
            if (any == null) any = e.getKey();
        }
        return any;
    }

    private void notifySelect(Object data, RecyclerView.ViewHolder holder, boolean checked) {
        for (OnSelectListener l : listenersFor(selectListeners, data)) l.onSelect(data, holder, checked);
    }

    private static <L> List<L> listenersFor(Map<Class<?>, List<L>> map, Object data) {
        List<L> out = new ArrayList<>();
        for (Map.Entry<Class<?>, List<L>> e : map.entrySet()) if (e.getKey().isInstance(data)) out.addAll(e.getValue());
        return out;
    }
}
