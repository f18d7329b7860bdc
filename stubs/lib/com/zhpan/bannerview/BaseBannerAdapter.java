package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BannerViewPager 3.x's BaseBannerAdapter: the ViewPager2 adapter of a banner. Pages
 * are inflated from getLayoutId and bound through onBind with the real index; a looping banner
 * repeats the list many times over.
 */
public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    static final int LOOP_TIMES = 1000;

    private final List<T> list = new ArrayList<>();
    private boolean canLoop;
    private BannerViewPager.OnPageClickListener clickListener;

    final void setup(List<T> data, boolean canLoop, BannerViewPager.OnPageClickListener clickListener) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        this.canLoop = canLoop;
        this.clickListener = clickListener;
    }

    public List<T> getData() {
        return list;
    }

    final int getListSize() {
        return list.size();
    }

    final boolean isLooping() {
        return canLoop && list.size() > 1;
    }

    final int getRealPosition(int position) {
        return list.isEmpty() ? 0 : position % list.size();
    }

    @Override
    public int getItemCount() {
        return isLooping() ? list.size() * LOOP_TIMES : list.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return createViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int real = getRealPosition(position);
        onBind(holder, list.get(real), real, list.size());
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onPageClick(real);
            }
        });
    }

    protected abstract void onBind(VH holder, T data, int position, int pageSize);

    public abstract VH createViewHolder(View itemView, int viewType);

    public abstract int getLayoutId(int viewType);
}
