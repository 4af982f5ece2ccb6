// Stand-in for the tree view library's TreeNode (library not served): one node of a tree, with its value, children
// and expanded state, the view holder that draws it, and the click listener type.
package com.treeview.library.tree.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;
    private BaseNodeViewHolder viewHolder;
    private boolean expanded;

    /** Told of a tap on a node's row, with the node and its value. */
    public interface OnNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    public TreeNode(Object value) {
        this.value = value;
    }

    /** The invisible top node whose children are the first level of the tree. */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public Object getValue() {
        return value;
    }

    public TreeNode getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** Depth below the root: the root's children are level 1. */
    public int getLevel() {
        int level = 0;
        for (TreeNode p = parent; p != null; p = p.parent) {
            level++;
        }
        return level;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        if (viewHolder != null) {
            viewHolder.node = this;
        }
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Makes the row of one node ({@link #createNodeView}) and holds it above a box for the node's children.
     * Without a holder of its own a node is shown as its value's text.
     */
    public abstract static class BaseNodeViewHolder<E> {
        protected Context context;
        TreeNode node;
        private View nodeView;
        private LinearLayout view;
        private LinearLayout childrenContainer;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public TreeNode getNode() {
            return node;
        }

        /** Builds the row showing {@code node}. */
        public abstract View createNodeView(TreeNode node, E value);

        /** Told when the node opens ({@code active}) or closes. */
        public void toggle(boolean active) {
        }

        /** The node's row above its (hidden while closed) children box; built once. */
        @SuppressWarnings("unchecked")
        public View getView() {
            if (view == null) {
                view = new LinearLayout(context);
                view.setOrientation(LinearLayout.VERTICAL);
                nodeView = createNodeView(node, (E) node.getValue());
                if (nodeView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) nodeView.getParent()).removeView(nodeView);
                }
                view.addView(nodeView);
                childrenContainer = new LinearLayout(context);
                childrenContainer.setOrientation(LinearLayout.VERTICAL);
                childrenContainer.setVisibility(View.GONE);
                view.addView(childrenContainer, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return view;
        }

        /** The row made by createNodeView (after getView). */
        public View getNodeView() {
            return nodeView;
        }

        /** The box the children's views go in (after getView). */
        public ViewGroup getNodeItemsView() {
            return childrenContainer;
        }
    }

    /** Holder of a node given none: its value's text, indented by level. */
    public static class TextNodeViewHolder extends BaseNodeViewHolder<Object> {
        public TextNodeViewHolder(Context context) {
            super(context);
        }

        @Override
        public View createNodeView(TreeNode node, Object value) {
            TextView tv = new TextView(context);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            tv.setPadding(pad * node.getLevel(), pad, pad, pad);
            tv.setText(value == null ? "" : value.toString());
            return tv;
        }
    }
}
