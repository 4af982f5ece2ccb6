// Stand-in for the tree view library's TreeView (library not served): shows the children of the root it is given
// in a scrolling list, opens and closes a node on a tap on its row (building the children's rows on first
// opening) and reports each tap to the click listener; saves and restores which nodes are open.
package com.treeview.library.tree.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.treeview.library.tree.model.TreeNode;

import java.util.List;

public class TreeView {
    private static final String NODES_DIVIDER = ";";
    private static final String PATH_DIVIDER = ":";

    private final Context context;
    private final TreeNode root;
    private TreeNode.OnNodeClickListener nodeClickListener;
    private ScrollView view;

    public TreeView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    public void setDefaultNodeClickListener(TreeNode.OnNodeClickListener listener) {
        nodeClickListener = listener;
    }

    /** The tree's view, built on first call. */
    public View getView() {
        if (view == null) {
            view = new ScrollView(context);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            view.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            for (TreeNode child : root.getChildren()) {
                addNode(list, child);
            }
        }
        return view;
    }

    /** The open nodes, each as its path of child indexes from the root. */
    public String saveState() {
        StringBuilder sb = new StringBuilder();
        collectOpen(root, "", sb);
        if (sb.length() > 0) {
            sb.setLength(sb.length() - NODES_DIVIDER.length());
        }
        return sb.toString();
    }

    /** Opens the nodes named in a {@link #saveState()} string (a node's open parents come before it there). */
    public void restoreState(String saveState) {
        if (TextUtils.isEmpty(saveState)) {
            return;
        }
        getView();
        for (String path : saveState.split(NODES_DIVIDER)) {
            TreeNode node = root;
            for (String index : path.split(PATH_DIVIDER)) {
                int i;
                try {
                    i = Integer.parseInt(index);
                } catch (NumberFormatException e) {
                    node = null;
                    break;
                }
                List<TreeNode> children = node.getChildren();
                if (i < 0 || i >= children.size()) {
                    node = null;
                    break;
                }
                node = children.get(i);
            }
            if (node != null && !node.isRoot()) {
                setOpen(node, true);
            }
        }
    }

    private void collectOpen(TreeNode node, String path, StringBuilder sb) {
        List<TreeNode> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            TreeNode child = children.get(i);
            String childPath = path.isEmpty() ? String.valueOf(i) : path + PATH_DIVIDER + i;
            if (child.isExpanded()) {
                sb.append(childPath).append(NODES_DIVIDER);
                collectOpen(child, childPath, sb);
            }
        }
    }

    private TreeNode.BaseNodeViewHolder holderOf(TreeNode node) {
        if (node.getViewHolder() == null) {
            node.setViewHolder(new TreeNode.TextNodeViewHolder(context));
        }
        return node.getViewHolder();
    }

    private void addNode(ViewGroup parent, final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = holderOf(node);
        View nodeView = holder.getView();
        if (nodeView.getParent() == null) {
            parent.addView(nodeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        holder.getNodeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!node.isLeaf()) {
                    setOpen(node, !node.isExpanded());
                }
                if (nodeClickListener != null) {
                    nodeClickListener.onClick(node, node.getValue());
                }
            }
        });
    }

    private void setOpen(TreeNode node, boolean open) {
        TreeNode.BaseNodeViewHolder holder = holderOf(node);
        holder.getView();
        ViewGroup box = holder.getNodeItemsView();
        if (open && box.getChildCount() == 0) {
            for (TreeNode child : node.getChildren()) {
                addNode(box, child);
            }
        }
        node.setExpanded(open);
        box.setVisibility(open ? View.VISIBLE : View.GONE);
        holder.toggle(open);
    }
}
