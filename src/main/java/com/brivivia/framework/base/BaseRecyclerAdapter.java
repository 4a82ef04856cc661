/*
 * Keeps items in one list, where every change is followed by notifyDataSetChanged, along with a
 * page counter driven by refreshAllData and showMoreData and a single click listener. Subclasses
 * bind the views and must call super.onBindViewHolder to get click handling; overriding getItemId
 * enables lookup by id.
 */
package com.brivivia.framework.base;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// 列表 Adapter 基类：数据列表、分页页码、条目点击
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public List<T> datas = new ArrayList<T>();
    // 已加载页数：refreshAllData 置为 1，showMoreData 加 1
    public int pageIndex;
    // 外层 Adapter 在条目前显示的头部行数
    public int headerNum;
    public OnItemClickListener<T> itemClickListener;

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // A fresh listener is set on every bind, and the index is read at click time rather than
        // bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the adapter position into a data index, e.g. headerNum 1 and position 3
                // give index 2; a pending position of -1 gives a negative index, which
                // getDataAtIndex maps to null, so no click is reported.
                int index = holder.getAdapterPosition() - headerNum;
                T item = getDataAtIndex(index);
                if (itemClickListener != null && item != null) {
                    itemClickListener.onItemClicked(index, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public T getDataAtIndex(int index) {
        // Out-of-range indexes, including the -1 from getIndexById, give null instead of throwing.
        return index >= 0 && index < datas.size() ? datas.get(index) : null;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void addData(T data) {
        datas.add(data);
        notifyDataSetChanged();
    }

    public void addDatas(List<T> list) {
        // A null list adds nothing but still notifies.
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearDatas() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void refreshAllData(List<T> list) {
        datas.clear();
        // The page becomes 1 even for an empty or null list.
        pageIndex = 1;
        addDatas(list);
    }

    public void showMoreData(List<T> list) {
        // Counts a page even when the list is empty or null.
        pageIndex++;
        addDatas(list);
    }

    public void updateData(int index, T data) {
        // Indexes outside the list are ignored without notice.
        if (index >= 0 && index < datas.size()) {
            datas.set(index, data);
            notifyDataSetChanged();
        }
    }

    // 条目 id，供 getIndexById/getDataById 使用；有 id 的 Adapter 重写
    public String getItemId(T item) {
        return null;
    }

    public int getIndexById(String id) {
        for (int i = 0; i < datas.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so with the default getItemId a null id
            // matches index 0 of any non-empty list.
            if (TextUtils.equals(id, getItemId(datas.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    public T getDataById(String id) {
        return getDataAtIndex(getIndexById(id));
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getNextPageIndex() {
        return pageIndex + 1;
    }

    public void setHeaderNum(int headerNum) {
        this.headerNum = headerNum;
    }

    public void setItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClicked(int position, T item);
    }
}
