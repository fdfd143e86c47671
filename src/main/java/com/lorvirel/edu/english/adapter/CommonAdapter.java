/*
 * Base list adapter that holds a list of items and, when automatic paging is on, exposes only one
 * page of it to the view. getCount and getItem map page-relative row positions onto the list
 * through the cursor (currentPage − 1) × pageSize. setCurrentPage clamps the page into range and
 * tells the PageListener when it hits an end, and getCount calls it to pull the page back when the
 * data has shrunk below it. copyAdapter builds a second adapter over the same list that forwards
 * drawing to this one.
 */
package com.lorvirel.edu.english.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * 分页功能的Adapter
 */
@SuppressWarnings("all")
public abstract class CommonAdapter<V> extends BaseAdapter {

    private static final String TAG = CommonAdapter.class.getSimpleName();

    /**
     * 数据列表信息
     */
    protected List<V> list = null;

    /**
     * 分页当前页码
     */
    protected int currentPage = 1;

    /**
     * 分页每页行数
     */
    protected int pageSize = 5;

    /**
     * 分页行游标
     */
    protected int cursor = 0;

    /**
     * 是否自动分页
     */
    protected boolean autoPaging = true;

    /**
     * 分页监听器
     */
    protected PageListener pageListener;

    /**
     * 附加标签信息
     */
    protected Object tag;

    /**
     * Row index recorded by notifyDataSetChanged(int); it stays -1 until that method is called.
     */
    protected int selected = -1;

    /**
     * Fired by setCurrentPage when a requested page is clamped: isLastPage when it was past the
     * last page, isFirstPage when it was below 1.
     */
    public interface PageListener {
        public void isFirstPage();

        public void isLastPage();
    }

    /**
     * 上下文对象句柄
     */
    protected Context context;

    /**
     * 构造方法
     */
    public CommonAdapter(Context context) {
        this.context = context;
    }

    /**
     * 复制Adapter
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    public CommonAdapter<V> copyAdapter() {
        // The copy draws rows through this adapter's getView, which reads its rows from this
        // adapter's page, so the copy's row is handed on at the same place in the data.
        CommonAdapter<V> adapter = new CommonAdapter<V>(this.context) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Log.i("copyAdapter",getData().size()+","+CommonAdapter.this.getData().size());
                CommonAdapter<V> from = CommonAdapter.this;
                // Inside this anonymous subclass, autoPaging, currentPage and pageSize are the
                // copy's own inherited fields, while from holds the original's. With page size 5,
                // the copy on page 2 and the original on page 1, copy row 0 becomes 0 + 5 − 0 = 5,
                // which the original reads at cursor 0 + 5, list index 5, the same item.
                position += (autoPaging ? (currentPage - 1) * pageSize : 0) - (from.autoPaging ? (from.currentPage - 1) * from.pageSize : 0);
                return from.getView(position, convertView, parent);
            }
        };
        // The copy keeps the same list object, so removals or appends through either adapter
        // change both.
        adapter.setData(this.list);
        // The page size comes first, so the page is clamped against the copy's own page count.
        adapter.setPageSize(this.pageSize);
        adapter.setCurrentPage(this.currentPage);
        adapter.setAutoPaging(this.autoPaging);
        adapter.setPageListener(this.pageListener);
        adapter.setTag(this.tag);
        return adapter;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.list != null && this.list.size() > 0) {
            if (this.autoPaging) {
                // Also refreshes the cursor field as a side effect. With 12 items and page size 5,
                // page 3 gives cursor 10 and 12 − 10 = 2 rows, while pages 1 and 2 give 5.
                cursor = (this.currentPage - 1) * this.pageSize;
                if (this.list.size() > this.cursor) {
                    if (this.list.size() - this.cursor < this.pageSize) {
                        count = this.list.size() - this.cursor;
                    } else {
                        count = this.pageSize;
                    }
                } else {
                    if (currentPage == 1) {
                        count = 0;
                    } else {
                        // The page lies past the data: setCurrentPage lowers it by one and fires
                        // isLastPage, and the recursive call repeats until the page holds rows.
                        // With 12 items, size 5 and page 5, it steps to 4, then 3, and returns 2.
                        this.setCurrentPage(currentPage);
                        count = this.getCount();
                    }
                }
            } else {
                count = this.list.size();
            }
        }
        return count;
    }

    @Override
    public V getItem(int position) {
        V item = null;
        if (this.autoPaging) {
            // Positions are relative to the current page; a position past the end of the list
            // yields null rather than an exception.
            int cursor = (this.currentPage - 1) * this.pageSize;
            if (cursor + position < this.list.size()) {
                item = this.list.get(cursor + position);
            }
        } else {
            if (position < this.list.size()) {
                item = this.list.get(position);
            }
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * @return 列表信息
     */
    public List<V> getData() {
        return this.list;
    }

    /**
     * 设置列表数据
     */
    public void setData(List<V> list) {
        // Stores the caller's list object itself and goes back to page 1; the view is not
        // refreshed here.
        this.list = list;
        this.currentPage = 1;
    }

    /**
     * 删除指定索引
     */
    public void remove(int position) {
        if (this.list != null && this.list.size() > 0) {
            if (this.autoPaging) {
                int cursor = (this.currentPage - 1) * this.pageSize;
                // With paging on, the position is taken as page-relative and shifted by the
                // cursor, but only when the shifted index exists; otherwise the index goes to the
                // list unchanged.
                if (this.list.size() > cursor + position) {
                    position += cursor;
                }
            }
            this.list.remove(position);
        }
    }

    /**
     * 删除元素
     */
    public void remove(V object) {
        if (this.list != null && this.list.size() > 0) {
            this.list.remove(object);
        }
    }

    /**
     * 删除全部对象
     */
    public void removeAll() {
        if (this.list != null) {
            this.list.clear();
        }
    }

    /**
     * 删除对象集合
     */
    public void removeAll(Collection<?> objects) {
        if (this.list != null) {
            this.list.removeAll(objects);
        }
    }

    /**
     * 追加一组对象
     */
    public void append(List<V> list) {
        if (list != null) {
            // setData must have supplied a list first, as the field starts null.
            this.list.addAll(list);
        }
    }

    /**
     * @return 当前页码
     */
    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * 设置当前页
     * 
     * @param currentPage 当前页码
     * @return 是否可用
     */
    public boolean setCurrentPage(int currentPage) {
        boolean result = true;
        if (this.autoPaging) {
            if (this.list != null && this.list.size() > 0) {
                // With 12 items and page size 5 (3 pages), 4 becomes 3 and fires isLastPage, and 0
                // becomes 1 and fires isFirstPage; both return false.
                int pageCount = this.getPageCount();
                if (currentPage > pageCount) {
                    result = false;
                    currentPage--;
                    if (this.pageListener != null) {
                        this.pageListener.isLastPage();
                    }
                }

                if (currentPage < 1) {
                    result = false;
                    currentPage = 1;
                    if (this.pageListener != null) {
                        this.pageListener.isFirstPage();
                    }
                }
            } else {
                // With no rows there is nothing to clamp against, so the page is forced to 1
                // without notifying the listener.
                currentPage = 1;
            }
        }
        this.currentPage = currentPage;
        this.cursor = (this.currentPage - 1) * this.pageSize;
        return result;
    }

    /**
     * @return 每页行数
     */
    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * 设置每页行数
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        // The page is not re-clamped here, so a larger page size can leave currentPage past the
        // data until getCount pulls it back.
        this.cursor = (this.currentPage - 1) * this.pageSize;
    }

    /**
     * @return 页面数量
     */
    public int getPageCount() {
        int count = 0;
        if (this.list != null && this.list.size() > 0) {
            // Ceiling division: 12 items at 5 per page give 2 full pages plus 1 partial, 3 in all,
            // while 10 items give exactly 2. An empty or null list counts 0 pages.
            if (this.list.size() % this.pageSize == 0) {
                count = this.list.size() / this.pageSize;
            } else {
                count = this.list.size() / this.pageSize + 1;
            }
        }

        return count;
    }

    /**
     * @return 是否自动分页
     */
    public boolean isAutoPaging() {
        return this.autoPaging;
    }

    /**
     * 是否自动分页
     */
    public void setAutoPaging(boolean autoPaging) {
        this.autoPaging = autoPaging;
    }

    /**
     * @return 分页监听器
     */
    public PageListener getPageListener() {
        return this.pageListener;
    }

    /**
     * 设置分页监听器
     */
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * @return 附加标签
     */
    public Object getTag() {
        return this.tag;
    }

    /**
     * 设置附加标签
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 记录选中项并刷新列表
     */
    public void notifyDataSetChanged(int position) {
        // Records the index in selected before the standard refresh, so getView in subclasses can
        // read it while redrawing.
        this.selected = position;
        super.notifyDataSetChanged();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
