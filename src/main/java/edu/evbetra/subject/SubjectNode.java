/*
 * A node of the subject tree: parent and children links, an icon, an id and a name, an in-use flag
 * and a ROOT, PRIMARY or SUB type.
 */
package edu.evbetra.subject;

import edu.evbetra.base.Bean;

import java.io.Serializable;
import java.util.List;

public interface SubjectNode extends Bean<Long>, Serializable {


    SubjectNode getParent();

    List<SubjectNode> getChildren();

    Icon getIcon();

    Long getId();

    @Override
    String getName();

    boolean isInUse();
    SubjectType getNodeType();
}
