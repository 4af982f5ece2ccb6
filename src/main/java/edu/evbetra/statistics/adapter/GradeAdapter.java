/*
 * List adapter for choosing a grade. Each row shows the grade name, and the row whose id equals
 * the selected grade's id is coloured differently. setSelectedGrade stores the choice and calls
 * notifyDataSetChanged, so the list redraws with the new highlight. Rows reuse recycled views
 * through a holder stored in the view tag.
 */
package edu.evbetra.statistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import edu.evbetra.statistics.R;
import edu.evbetra.statistics.model.SchoolInfo;

import java.util.List;

/**
 * 年级选择适配器
 */
public class GradeAdapter extends BaseAdapter {

    private List<SchoolInfo.GradeItem> grades;

    /**
     * Compared by id, not by reference, so a different object with the same id still counts as
     * selected.
     */
    private SchoolInfo.GradeItem selectedGrade;
    private Context context;

    public GradeAdapter(List<SchoolInfo.GradeItem> grades, Context context) {
        this.grades = grades;
        this.context = context;
    }

    public void setSelectedGrade(SchoolInfo.GradeItem selectedGrade) {
        this.selectedGrade = selectedGrade;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return grades == null ? 0 : grades.size();
    }

    @Override
    public Object getItem(int position) {
        return grades.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position; grades have no stable id here.
        return position;
    }

    private class GradeViewHolder {
        private TextView nameView;

        public GradeViewHolder(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_grade_name);
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GradeViewHolder viewHolder = null;
        // A new view is inflated only when there is none to recycle, and its holder is stored in
        // the tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grade, null);
            viewHolder = new GradeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GradeViewHolder) convertView.getTag();
        }
        SchoolInfo.GradeItem grade = grades.get(position);
        if (grade != null) {
            // Example: if the selected id is 3, the row with id 3 uses text_bottom_bar and every
            // other row uses color_66. With no selection, the colour is left as the view already
            // has it.
            if (selectedGrade != null) { // 判断是否选中了当前选项
                viewHolder.nameView.setTextColor(context.getResources()
                        .getColor(selectedGrade.id == grade.id ? R.color.text_bottom_bar : R.color.color_66));
            }
            viewHolder.nameView.setText(grade.name);
        }
        return convertView;
    }
}
