package edu.evbetra.parents.utils;

import android.content.Context;

import com.treeview.library.tree.model.TreeNode;
import com.treeview.library.tree.view.TreeView;

import edu.evbetra.parents.adapter.ContentTreeAdapter;
import edu.evbetra.parents.model.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the chapter / topic tree view from the server's flat content list, where each item names
 * its parent item by id. Items whose parent is not in the list are the first level of the tree.
 */
public final class ContentViewFactory {

    private ContentViewFactory() {
    }

    /**
     * @param starMode leaf rows show their stars and pass count
     * @return the tree, or null when the list holds nothing to show
     */
    public static TreeView createTreeView(Context context, List<Content> contents,
                                          TreeNode.OnNodeClickListener listener, boolean starMode) {
        if (contents == null || contents.isEmpty()) {
            return null;
        }
        List<TreeNode> list = new ArrayList<>();
        Map<String, TreeNode> nodes = new HashMap<>();
        for (Content content : contents) {
            TreeNode node = new TreeNode(content);
            ContentTreeAdapter holder = new ContentTreeAdapter(context);
            holder.setStarMode(starMode);
            node.setViewHolder(holder);
            list.add(node);
            if (content.id != null && !nodes.containsKey(content.id)) {
                nodes.put(content.id, node);
            }
        }
        TreeNode root = TreeNode.root();
        for (TreeNode node : list) {
            String parentId = ((Content) node.getValue()).parent;
            TreeNode parent = parentId == null ? null : nodes.get(parentId);
            if (parent == null || parent == node) {
                root.addChild(node);
            } else {
                parent.addChild(node);
            }
        }
        TreeView treeView = new TreeView(context, root);
        treeView.setDefaultNodeClickListener(listener);
        return treeView;
    }
}
