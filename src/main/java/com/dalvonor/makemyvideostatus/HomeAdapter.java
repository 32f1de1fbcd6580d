/*
 * Shows an array of Category objects as rows, each with a title, an image loaded by Glide and a
 * selection marker. Rows are inflated from category_holder and bound by position. A tap on a row's
 * layout hands its category and position to the OnItemClickListener given to the constructor.
 * selectedPosition is set only in the constructor, so the marker appears on the first row.
 */
package com.dalvonor.makemyvideostatus;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import unnamed.Category;

public final class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity context;
    private int selectedPosition;
    private Category[] categories;
    private final OnItemClickListener listener;

    public HomeAdapter(Activity activity, Category[] categories, OnItemClickListener listener) {
        context = activity;
        this.listener = listener;
        this.categories = categories;
        selectedPosition = 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder x, int i) {
        bindHolder((MyViewHolder) x, i);
    }

    private MyViewHolder createHolder(ViewGroup viewGroup) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_holder, viewGroup, false));
    }

    private void bindHolder(MyViewHolder myViewHolder, int i) {
        Category menuItem = categories[i];
        myViewHolder.cat_tital.setText(menuItem.getCatName());
        myViewHolder.cat_tital.setSelected(true);
        // The image URL is the base stored under backUrlKey followed by the category's image
        // value. With base "B" and image "c.png" Glide loads "Bc.png"; with no base stored it
        // loads the image value alone.
        Glide.with(context).load(context.getSharedPreferences("_", Context.MODE_PRIVATE).getString(Constants.backUrlKey, "") + menuItem.getCatImage()).into(myViewHolder.img_cat);
        // RecyclerView reuses holders, so the marker is set in both branches; otherwise a recycled
        // row could keep a marker from its earlier position.
        if (i == selectedPosition) {
            myViewHolder.selector_cat.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.selector_cat.setVisibility(View.GONE);
        }
        // The lambda captures the position at bind time. The position stays correct because
        // categories is assigned only in the constructor.
        myViewHolder.r_lay.setOnClickListener(view -> {onCategoryClick(menuItem, i, view);});

    }

    private void onCategoryClick(Category menuItem, int n, View view) {
        listener.onItemClick(menuItem, n);
    }

    @Override
    public final int getItemCount() {
        return categories.length;
    }

    public interface OnItemClickListener {
        void onItemClick(Category category, int i);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.selector_cat)
        ImageView selector_cat;
        @BindView(R.id.img_cat)
        ImageView img_cat;
        @BindView(R.id.cat_tital)
        TextView_Bold cat_tital;
        @BindView(R.id.r_lay)
        RelativeLayout r_lay;

        private MyViewHolder(View view) {
            super(view);
            // ButterKnife.bind fills the @BindView fields from the row view through the matching
            // binding class.
            ButterKnife.bind(this, view);
        }

    }
}
