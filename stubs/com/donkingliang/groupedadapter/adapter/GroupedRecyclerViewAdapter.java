/*
 * Stand-in for the grouped-adapter library's GroupedRecyclerViewAdapter
 * (com.donkingliang.groupedadapter). A small working replacement written for this app, from the
 * calls its adapters make (AccountAdapter, AccountDeAdapter, ProjectAdapter, ProjectDeAdapter,
 * StarAdapter and the bottom-dialog adapters, through BaseGroupedRecyclerViewAdapter).
 *
 * The list is a run of groups; each group shows an optional header, its children and an optional
 * footer. Adapter positions are mapped to (group, child) on the fly from the subclass's counts, so
 * nothing is cached and the list always follows the subclass's data.
 */
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_CHILD = 2;
    private static final int TYPE_FOOTER = 3;

    protected Context mContext;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    // ---- what subclasses provide ----

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        int count = 0;
        int groups = getGroupCount();
        for (int g = 0; g < groups; g++) {
            count += countGroupItems(g);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] gc = locate(position);
        if (gc == null) {
            return TYPE_CHILD;
        }
        return typeOf(gc);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == TYPE_HEADER) {
            layout = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] gc = locate(position);
        if (gc == null) {
            return;
        }
        int type = typeOf(gc);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, gc[0]);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, gc[0]);
        } else {
            onBindChildViewHolder(holder, gc[0], gc[1]);
        }
    }

    // ---- change notifications used by the app ----

    /** The whole data set changed. */
    public void changeDataSet() {
        notifyDataSetChanged();
    }

    /** Group {@code groupPosition} was added to the data (with its header, children, footer). */
    public void insertGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            notifyDataSetChanged();
            return;
        }
        int count = countGroupItems(groupPosition);
        if (count > 0) {
            notifyItemRangeInserted(groupStart(groupPosition), count);
        }
    }

    /**
     * Group {@code groupPosition} is being removed. The callers notify first and remove the group
     * from their data afterwards, so its row count is read from the data as it still is. The rows
     * after it are bound again, so they learn their new positions.
     */
    public void removeGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            notifyDataSetChanged();
            return;
        }
        int count = countGroupItems(groupPosition);
        if (count > 0) {
            int start = groupStart(groupPosition);
            notifyItemRangeRemoved(start, count);
            notifyItemRangeChanged(start, getItemCount() - start - count);
        }
    }

    /** Rebinds every row of group {@code groupPosition}; an index past the end is ignored. */
    public void changeGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            return;
        }
        int count = countGroupItems(groupPosition);
        if (count > 0) {
            notifyItemRangeChanged(groupStart(groupPosition), count);
        }
    }

    /**
     * Child {@code childPosition} was added to group {@code groupPosition} (the data already
     * holds it). An index outside the group's children refreshes the whole list instead. The rows
     * after it are bound again, so they learn their new positions.
     */
    public void insertChild(int groupPosition, int childPosition) {
        int position = childAdapterPosition(groupPosition, childPosition, false);
        if (position < 0) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(position);
            notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
        }
    }

    /**
     * Children were added to group {@code groupPosition}. The call carries no count (the app
     * appends one child to a group that may already have some), so the whole list is refreshed,
     * which keeps RecyclerView's row count right whatever was added.
     */
    public void insertChildren(int groupPosition) {
        notifyDataSetChanged();
    }

    /**
     * Child {@code childPosition} of group {@code groupPosition} was removed. The callers drop it
     * from their data first, so the index may equal the group's (new) children count. The rows
     * after it are bound again, so they learn their new positions.
     */
    public void removeChild(int groupPosition, int childPosition) {
        int position = childAdapterPosition(groupPosition, childPosition, true);
        if (position < 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItemCount() - position);
        }
    }

    /** Rebinds child {@code childPosition} of group {@code groupPosition}. */
    public void changeChild(int groupPosition, int childPosition) {
        int position = childAdapterPosition(groupPosition, childPosition, false);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    // ---- position mapping ----

    private int countGroupItems(int groupPosition) {
        int count = getChildrenCount(groupPosition);
        if (hasHeader(groupPosition)) {
            count++;
        }
        if (hasFooter(groupPosition)) {
            count++;
        }
        return count;
    }

    /** Adapter position of the first row of the group. */
    private int groupStart(int groupPosition) {
        int start = 0;
        for (int g = 0; g < groupPosition; g++) {
            start += countGroupItems(g);
        }
        return start;
    }

    /**
     * Adapter position of a child, or -1 when the group or child index is out of range.
     * {@code allowEnd} accepts childPosition == children count (a child just removed from the end).
     */
    private int childAdapterPosition(int groupPosition, int childPosition, boolean allowEnd) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            return -1;
        }
        int children = getChildrenCount(groupPosition);
        int limit = allowEnd ? children + 1 : children;
        if (childPosition < 0 || childPosition >= limit) {
            return -1;
        }
        return groupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
    }

    /**
     * {group, child} for an adapter position: child is -1 for a header and -2 for a footer;
     * null when the position is past the end.
     */
    private int[] locate(int position) {
        if (position < 0) {
            return null;
        }
        int groups = getGroupCount();
        int start = 0;
        for (int g = 0; g < groups; g++) {
            int count = countGroupItems(g);
            if (position < start + count) {
                int offset = position - start;
                boolean header = hasHeader(g);
                if (header && offset == 0) {
                    return new int[]{g, -1};
                }
                int child = offset - (header ? 1 : 0);
                if (child < getChildrenCount(g)) {
                    return new int[]{g, child};
                }
                return new int[]{g, -2};
            }
            start += count;
        }
        return null;
    }

    private static int typeOf(int[] gc) {
        if (gc[1] == -1) {
            return TYPE_HEADER;
        }
        if (gc[1] == -2) {
            return TYPE_FOOTER;
        }
        return TYPE_CHILD;
    }
}
