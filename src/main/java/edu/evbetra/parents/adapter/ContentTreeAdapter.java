/*
 * Renders Content values as tree-view rows. Branch rows show a type icon, a title and a right
 * arrow. Leaf rows show a title and, in star mode, a star bar and pass count. toggle swaps a
 * branch's icon and arrow between selected and unselected looks, using the iconView and arrowView
 * fields that createBranchView fills. starMode is read only while leaf views are built, so
 * setStarMode must come before they are created.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.treeview.library.tree.model.TreeNode;

import edu.evbetra.R;
import edu.evbetra.parents.model.Content;
import edu.evbetra.parents.view.dialog.RatingStarBar;

/**
 * @Description 目录树Adapter
 */
public class ContentTreeAdapter extends TreeNode.BaseNodeViewHolder<Content>{

    /**
     * Changing it later leaves leaf views that were already built as they are.
     */
    private boolean starMode;
    /**
     * 自定义Item用到的组件
     */
    private ImageView iconView;
    /**
     * Hidden while the branch is selected and shown otherwise; see toggle.
     */
    private ImageView arrowView;
    /**
     * The inherited context is used for inflation and resource lookups in both view builders.
     */
    public ContentTreeAdapter(Context mContext){
        super(mContext);
    }

    /**
     * Builds the branch view when node.isLeaf() is false, otherwise the leaf view.
     */
    @Override
    public View createNodeView(TreeNode node, Content value) {
        //填充节点Item布局
        if(!node.isLeaf()){
            return createBranchView(node, value);
        }else{
            return createLeafView(node, value);
        }
    }

    /**
     * iconView and arrowView are stored in fields. toggle(boolean) therefore updates the most recently
     * built branch view.
     */
    private View createBranchView(TreeNode node, Content value){
        // Inflated with a null root, so the root element's layout_ attributes give no layout
        // params to this view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_tree_node, null, false);

        //控件
        iconView = (ImageView) view.findViewById(R.id.chapter_icon);
        arrowView = (ImageView) view.findViewById(R.id.imageview_tree_right_arrow);

        // Direct children of the root get the version icon. Deeper branches get the expand flag,
        // which toggle later swaps for the collect flag.
        if(node.getParent().isRoot()){
            iconView.setBackgroundResource(R.drawable.version_icon_unpressed);
        }else if(!node.isLeaf()){
            //中间节点添加提示小图标
            iconView.setBackgroundResource(R.drawable.tree_middle_node_flag_expland);
        }else{
            //叶子节点设置
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.dimen_dp_12);
            params.width = params.height;
            iconView.setLayoutParams(params);
            iconView.setBackgroundResource(R.drawable.tree_leaf_node_flag_white);
        }
        TextView chapterTitle = (TextView) view.findViewById(R.id.chapter_title);
        chapterTitle.setText(value.text);
        return view;
    }

    private View createLeafView(TreeNode node, Content value){
        View view = LayoutInflater.from(context).inflate(R.layout.item_for_tree_leaf, null, false);
        // With a null inflate root the view has no params, so full width and content height are
        // set here explicitly.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_title);
        RatingStarBar ratingStarBar = (RatingStarBar) view.findViewById(R.id.ratingBar);
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
        ImageView iv_right = (ImageView) view.findViewById(R.id.iv_right);
        tv_name.setText(value.text);
        // In star mode the bar shows value.level stars and tv_count formats value.count into
        // R.string.star_pass. Otherwise both are GONE, so they take up no space in the row.
        if(starMode){
            ratingStarBar.setVisibility(View.VISIBLE);
            ratingStarBar.setStar(value.level);
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText(context.getString(R.string.star_pass, value.count));
        }else {
            ratingStarBar.setVisibility(View.GONE);
            tv_count.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void toggle(boolean selected) {
        // Root-level branches switch between pressed and unpressed version icons. Deeper branches
        // switch between collect and expand flags. For a leaf both checks below fail, so no view
        // is touched; leaf views never set iconView or arrowView.
        if(getNode().getParent().isRoot() && !getNode().isLeaf()){
            iconView.setBackgroundResource(selected ? R.drawable.version_icon_pressed : R.drawable.version_icon_unpressed);
        }else{
            if(!getNode().isLeaf()){
                if(selected){
                    iconView.setBackgroundResource(R.drawable.tree_middle_node_flag_collect);
                }else{
                    iconView.setBackgroundResource(R.drawable.tree_middle_node_flag_expland);
                }
            }
        }
        //非叶子节点展开时隐藏向右小箭头
        if(!getNode().isLeaf()){
            if(selected){
                arrowView.setVisibility(View.GONE);
            }else{
                arrowView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setStarMode(boolean starMode) {
        this.starMode = starMode;
    }
}
