/*
 * Stores the subject tree and offers each lookup twice: a synchronous form and a form that reports
 * through a BaseComsumerHandler. invalidate discards cached nodes.
 */
package edu.evbetra.subject;

import edu.evbetra.base.BaseComsumerHandler;

import java.util.List;

public interface SubjectRepocitory {
    /**
     * Id of the root node; the default repository also reads a parent id of 0 as top level and
     * makes such subjects PRIMARY.
     */
    long ROOT_ID = 0L;

    void getAllNodes(BaseComsumerHandler<Iterable<SubjectNode>> baseComsumerHandler);

    List<SubjectNode> getChildren(long parentId);

    void getChildren(long parentId, BaseComsumerHandler<List<SubjectNode>> baseComsumerHandler);

    SubjectNode getNode(long id);

    void getNode(long id, BaseComsumerHandler<SubjectNode> baseComsumerHandler);

    SubjectNode getRootNode();

    void getRootNode(BaseComsumerHandler<SubjectNode> baseComsumerHandler);

    void invalidate();
}
