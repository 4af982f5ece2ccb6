/*
 * Holds the index and correct-rate TextViews of one row, found once from the item view so binding
 * code can set them directly.
 */
package edu.evbetra.parents.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;

public class CorrectRateViewHolder extends RecyclerView.ViewHolder {


    public TextView indexView;
    public TextView correctRateView;

    public CorrectRateViewHolder(View itemView) {
        super(itemView);
        indexView = (TextView) itemView.findViewById(R.id.tv_index);
        correctRateView = (TextView) itemView.findViewById(R.id.tv_correct_rate);
    }
}
