/*
 * Subject tree node compared by id only. Parent links are excluded from toString, so printing a
 * node does not recurse back up the tree. Outside callers see the children as a read-only view,
 * while package code edits the list through getMutableChildren or replaces it with setChildren.
 */
package edu.evbetra.subject.internal;

import edu.evbetra.subject.Icon;
import edu.evbetra.subject.SubjectNode;
import edu.evbetra.subject.SubjectType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 科目节点
 */
@Data
@ToString(exclude = "parent")
@EqualsAndHashCode(of = "id")
@Accessors(chain = true)
public class SubjectNodeImpl implements SubjectNode, Serializable {
    /**
     * 科目名称
     */
    private String name;
    /**
     * 科目id
     */
    private Long id;
    /**
     * 节点类型
     */
    private SubjectType nodeType;
    /**
     * 父节点
     */
    private SubjectNode parent;
    /**
     * 子节点
     */
    private List<SubjectNode> children = new ArrayList<>();

    /**
     * 节点是否启用
     */
    private boolean inUse = true;

    /**
     * 图标
     */
    private Icon icon;

    public SubjectNodeImpl(String name, Long id, SubjectType nodeType, SubjectNode parent, List<SubjectNode> children, boolean inUse, Icon icon) {
        this.name = name;
        this.id = id;
        this.nodeType = nodeType;
        this.parent = parent;
        // The caller's list is stored without copying, so the caller's later changes show through
        // this node.
        this.children = children;
        this.inUse = inUse;
        this.icon = icon;
    }

    public SubjectNodeImpl() {
    }


    @Override
    public List<SubjectNode> getChildren() {
        // The view reflects later changes to the underlying list but rejects writes.
        return Collections.unmodifiableList(children);
    }

    void setChildren(List<SubjectNode> children) {
        this.children = children;
    }

    List<SubjectNode> getMutableChildren() {
        return children;
    }
}
