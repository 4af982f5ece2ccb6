/*
 * Entry point for reading the subject tree and tracking a current subject per module. Lists are
 * delivered asynchronously to a ValueConsumer, and overloads with a Converter map each SubjectNode
 * to another type before delivery. Each State keeps its own current id, set with setCurrentId and
 * observed through registeObserver. Icon and cover lookups, the retail check and invalidate also
 * go through this interface. Callers obtain the instance from SubjectManagerFactory after init.
 */
package edu.evbetra.subject;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.Nullable;

import edu.evbetra.callback.ChainablePredicate;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.base.BaseComsumerHandler;
import edu.evbetra.base.Converter;

import java.util.List;

public interface SubjectManager {


    /**
     * 刷新学科信息
     */
    void refreshAll(@Nullable BaseComsumerHandler<Iterable<SubjectNode>> handler);

    /**
     * 获取一级学科，根据用户对就是的一级学科.
     */
    void listPrimarySubject(ValueConsumer<List<SubjectNode>> consumer);

    <TO> void listPrimarySubject(ValueConsumer<List<TO>> consumer, Converter<SubjectNode, TO> converter);

    void listAllSubSubject(ValueConsumer<List<SubjectNode>> consumer);

    void listSubSubject(long sourceId, ValueConsumer<List<SubjectNode>> consumer);


    <TO> void listSubSubject(long sourceId, ValueConsumer<List<TO>> valueConsumer, Converter<SubjectNode, TO> converter);
    /**
     *
     * @param state 哪个模块的
     */
    void setCurrentId(State state, long id);


    <TO> void listSubjectBy(ValueConsumer<List<TO>> consumer, Converter<SubjectNode, TO> converter, ChainablePredicate<SubjectNode>... predicates);

    /**
     * Varargs predicates filter the nodes before they reach the consumer; the overload above also
     * converts each node.
     */
    void listSubjectBy(ValueConsumer<List<SubjectNode>> consumer, ChainablePredicate<SubjectNode>... predicates);
    String getSubjectName(long id);

    /**
     *获取当前学科id.
     */
    long getCurrentId(State state);

    <TO> void listSubject(long id, BaseComsumerHandler<List<TO>> handler, Converter<SubjectNode, TO> converter);


    /**
     * Takes a LifecycleOwner, so the observation of this state's current id is tied to that
     * owner's lifecycle.
     */
    void registeObserver(State state, LifecycleOwner lifecycleOwner, ValueConsumer<Long> observer);

    @Deprecated
    int getNodeIcon(long id);

    int getSubjectCover(long id, boolean showTitle);

    boolean isRetailSubject(long id);

    void invalidate();

    /**
     * Returns a node directly; the overload below delivers it through a consumer instead.
     */
    SubjectNode getSubjectNode(long l);

    void getSubjectNode(long id, ValueConsumer<SubjectNode> consumer);
}
