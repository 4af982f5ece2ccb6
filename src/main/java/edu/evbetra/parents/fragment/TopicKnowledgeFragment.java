/*
 * Lists a topic's knowledge items from JSON passed in the fragment arguments, or shows an empty
 * view when there are none. Each row shows a numbered title and carries its Knowledge object as
 * the view tag. The fragment's own onClick reads that tag back and opens a detail screen with the
 * item's title and content.
 */
package edu.evbetra.parents.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.parents.activity.TopicKnowledgeDetailActivity;
import edu.evbetra.parents.model.common.Knowledge;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.Collection;
import java.util.List;

public class TopicKnowledgeFragment extends BaseFragment2 implements View.OnClickListener {

    private List<Knowledge> knowledgeList;
    private long subjectId;

    private class KnowledgeHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public KnowledgeHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.name);
        }
    }

    private class KnowledgeAdapter extends BaseRecyclerAdapter2<Knowledge, KnowledgeHolder> {
        public KnowledgeAdapter(Collection<Knowledge> items) {
            super(items);
        }

        @Override
        protected KnowledgeHolder createViewHolder(View view) {
            return createHolder(view);
        }

        public void bindHolder(KnowledgeHolder holder, int position) {
            Knowledge knowledge = getItems().get(position);
            // The label is formatted from a string resource with the 1-based position and the
            // title; position 0 with title "A" passes 1 and "A".
            holder.titleView.setText(getActivity().getResources().getString(R.string.topic_knowledge_name, position + 1, knowledge.title));
            // The tag carries the item so onClick can recover it without knowing the row's
            // position.
            holder.titleView.setTag(knowledge);
            holder.titleView.setOnClickListener(TopicKnowledgeFragment.this);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_topic_knowledge;
        }

        protected KnowledgeHolder createHolder(View view) {
            return new KnowledgeHolder(view);
        }

        @Override
        public void onBindViewHolder(KnowledgeHolder holder, int position) {
            bindHolder(holder, position);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_knowledge;
    }

    @Override
    protected void initArgs(Bundle args) {
        // Values come from getArguments rather than the args parameter; subject_id defaults to 0
        // when absent.
        Bundle data = getArguments();
        String json = data.getString("data");
        subjectId = data.getLong("subject_id", 0);
        // Gson needs the TypeToken to build a List of Knowledge rather than a list of maps.
        knowledgeList = new Gson().fromJson(json, new TypeToken<List<Knowledge>>() {
        }.getType());
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initViews() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_knowledge);
        // The adapter is set only when ParentsUtils.isCollectionEmpty does not report the list
        // empty; otherwise only the empty view is shown.
        if (!ParentsUtils.isCollectionEmpty(knowledgeList)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new KnowledgeAdapter(knowledgeList));
            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {
        // Only clicks on the title view (R.id.name) are handled, since bindHolder attaches this
        // listener there alone.
        switch (view.getId()) {
            case R.id.name:
                Knowledge knowledge = (Knowledge) view.getTag();
                Intent intent = new Intent(getActivity(), TopicKnowledgeDetailActivity.class);
                intent.putExtra("title", knowledge.title);
                intent.putExtra("content", knowledge.content);
                startActivity(intent);
                break;
        }
    }
}
