// Stand-in for DslTabLayout's DslTabLayoutConfig: the selection callbacks of a DslTabLayout.
// Java getter/setter pairs, so Kotlin callers can write both `onSelectViewChange = { ... }` and
// `setOnSelectViewChange { ... }`.
package com.angcyo.tablayout;

import android.view.View;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public class DslTabLayoutConfig {
    /** (fromView, selectViewList, reselect, fromUser): after the selection changed (or was repeated). */
    private Function4<View, List<View>, Boolean, Boolean, Unit> onSelectViewChange = (a, b, c, d) -> Unit.INSTANCE;
    /** (itemView, index, select, fromUser) -> true to refuse selecting that tab. */
    private Function4<View, Integer, Boolean, Boolean, Boolean> onSelectItemView = (a, b, c, d) -> false;

    public Function4<View, List<View>, Boolean, Boolean, Unit> getOnSelectViewChange() { return onSelectViewChange; }

    public void setOnSelectViewChange(Function4<View, List<View>, Boolean, Boolean, Unit> f) { onSelectViewChange = f; }

    public Function4<View, Integer, Boolean, Boolean, Boolean> getOnSelectItemView() { return onSelectItemView; }

    public void setOnSelectItemView(Function4<View, Integer, Boolean, Boolean, Boolean> f) { onSelectItemView = f; }
}
