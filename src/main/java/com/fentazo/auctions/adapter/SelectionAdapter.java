/*
 * Radio-style list of strings. Each row is a checked text view, checked when its label equals
 * mSelectedItem. Tapping a row makes its label the selection and rebinds every row, so the
 * previous check clears.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Single-choice list of labels. The first label is selected until another is set or tapped.
 */
public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.ViewHolder> {
    private final List<String> mItems;
    private final Context mContext;
    private String mSelectedItem;

    public SelectionAdapter(List<String> items, Context ctx) {
        mItems = items;
        mContext = ctx;
        // An empty list selects "", which matches no row.
        mSelectedItem = items.isEmpty() ? "" : items.get(0);
    }

    public String getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(String item) {
        // Does not refresh the rows. The caller must notify the adapter for the checks to change
        // on screen.
        mSelectedItem = item;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = mItems.get(position);
        holder.mLabel.setText(item);
        // Selection is by label, so duplicate labels are checked together.
        holder.mLabel.setChecked(item.equals(mSelectedItem));
        holder.itemView.setOnClickListener(v -> {
            mSelectedItem = item;
            // A full refresh is needed because the previously checked row can be anywhere in the
            // list.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView mLabel;

        ViewHolder(View itemView) {
            super(itemView);
            // The framework's single-choice row layout has a CheckedTextView as its root, which
            // makes this cast hold.
            mLabel = (CheckedTextView) itemView;
        }
    }
}
