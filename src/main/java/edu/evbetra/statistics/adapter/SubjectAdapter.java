/*
 * List adapter for choosing a subject that shows only each subject's name, with no selection
 * state. Views are recycled through a holder kept in the view tag, so the name TextView is looked
 * up once per inflated row.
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
 * 科目选择适配器
 */
public class SubjectAdapter extends BaseAdapter {

    private List<SchoolInfo.SubjectItem> subjects;

    private Context context;

    public SubjectAdapter(List<SchoolInfo.SubjectItem> subjects, Context context) {
        this.subjects = subjects;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids because the items carry no stable id here.
        return position;
    }

    private class SubjectViewHolder {
        private TextView nameView;

        public SubjectViewHolder(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_subject);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubjectViewHolder viewHolder = null;
        // Inflate and attach a holder only when no recycled view is passed in; otherwise reuse the
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_subject, null);
            viewHolder = new SubjectViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubjectViewHolder) convertView.getTag();
        }

        SchoolInfo.SubjectItem subject = subjects.get(position);
        // A null entry leaves the recycled row's previous text in place.
        if (subject != null) {
            viewHolder.nameView.setText(subject.name);
        }
        return convertView;
    }
}
