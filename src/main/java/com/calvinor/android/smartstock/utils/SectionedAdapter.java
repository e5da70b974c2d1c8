/*
 * Flattens several child adapters into one list, with a header row before each section. Sections
 * keep insertion order in a LinkedHashMap. Each section takes one row for its header plus its
 * child's count. getItem, getItemViewType and getView each walk the sections to find whether a
 * flat position is a header or a child row, and at which child offset. View type 0 is reserved for
 * headers and each section gets its own block of types after it; isEnabled uses this to make
 * headers unclickable.
 */
package com.calvinor.android.smartstock.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.calvinor.android.smartstock.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SectionedAdapter extends BaseAdapter{

    /**
     * 显示分组名称和Adapter的有序Map
     */
    public final Map<String, Adapter>  sections = new LinkedHashMap<String, Adapter>();

    /**
     * 显示名称的ArrayAdapter<String>对象
     */
    public final ArrayAdapter<String>  headerAdapter;    

    /**
     * 构造器
     * @param context context环境
     */
    public SectionedAdapter(final Context context) {
        this.headerAdapter = new ArrayAdapter<String>(context, R.layout.symbol_list_header);
    }

    /**
     * 向列表添加新的分组通过指定名称和列表内容
     * 
     * @param sectionName 分组名称
     * @param sectionContent 分组显示内容
     */
    public void addSection(final String sectionName, final Adapter sectionContent) {
        this.headerAdapter.add(sectionName);    // 把分组显示头加入ArrayAdapter
        this.sections.put(sectionName, sectionContent);    // 把分组信息加入Map
    }

    @Override
    public int getCount() {
        int total = 0;    // 初始化总计数为0

        //统计所有分组的总个数 (包括分组显示头) 
        for (Adapter adapter : this.sections.values()) {
            // The +1 reserves the header row, so an empty section still shows its header. For
            // example, sections of 2 and 3 items give 3 + 4 = 7 rows.
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(final int position) {
        int sectionStart = 0;    // 分组开始位置
        int sectionEnd;    // 分组结束位置
        Adapter currentAdpter;    // 临时Adapter
        for (String sectionName : this.sections.keySet()) {
            currentAdpter = this.sections.get(sectionName);
            // Each section covers [sectionStart, sectionEnd): the header is at sectionStart and
            // the child items follow it. With sections of 2 and 3 items, position 4 skips [0,3),
            // falls in [3,7) and maps to child index 4 - 3 - 1 = 0.
            sectionEnd = sectionStart + currentAdpter.getCount() + 1;
            if (position == sectionStart) {
                return sectionName;
            } else if (position < sectionEnd) {
                return currentAdpter.getItem(position - sectionStart - 1);
            }
            sectionStart = sectionEnd;
        }
        // Positions past the last section give null.
        return null;
    }

    @Override
    public long getItemId(final int position) {
        // The id is the flat position, not anything taken from the item.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Child types are shifted by 1 plus the type counts of all earlier sections, so no two
        // sections share a type number and none uses 0.
        int type = 1;
        int sectionStart = 0;
        int sectionEnd;
        Adapter currentAdpter;
        for (String sectionName : this.sections.keySet()) {
            currentAdpter = this.sections.get(sectionName);
            sectionEnd = sectionStart + currentAdpter.getCount() + 1;
            if (position == sectionStart) {
                return 0;
            } else if (position < sectionEnd) {
                return type + currentAdpter.getItemViewType(position - sectionStart - 1);
            }

            // 偏移起始位置从而Adapter会得到正确的position值
            sectionStart = sectionEnd;
            // For example, if the first section has 1 type and the second has 2, first-section
            // rows get type 1 and second-section rows get types 2 and 3, matching a
            // getViewTypeCount of 4.
            type += currentAdpter.getViewTypeCount();
        }
        // Positions past the last section give -1.
        return -1;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Counts the sections passed so it indexes headerAdapter in step with the map order.
        int sectionnum = 0;    // 分组计数
        int sectionStart = 0;    // 分组开始位置
        int sectionEnd;    // 分组结束位置
        Adapter currentAdpter;    // 临时Adapter

        for (String sectionName : this.sections.keySet()) {
            currentAdpter = this.sections.get(sectionName);
            sectionEnd = sectionStart + currentAdpter.getCount() + 1;
            if (position == sectionStart) {
                return this.headerAdapter.getView(sectionnum, convertView, parent);
            } else if (position < sectionEnd) {
                // convertView is passed on unchanged; the list reuses views only within the same
                // view type, and the per-section type offsets keep those types apart.
                return currentAdpter.getView(position - sectionStart - 1, convertView, parent);
            }

            // 偏移起始位置从而Adapter会得到正确的position值
            sectionStart = sectionEnd;
            sectionnum++;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 for the header type shared by all sections.
        int total = 1;
        for (Adapter adapter : this.sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Only header rows, type 0, are disabled.
        return (this.getItemViewType(position) != 0);
    }
}
