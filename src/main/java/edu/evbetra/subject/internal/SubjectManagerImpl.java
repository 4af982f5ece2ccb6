/*
 * Implements SubjectManager by delegating to three collaborators: StateRepository for per-State
 * ids and their observers, IconRepository for icon and cover resources, and a
 * DefaultSubjectRepocitory built for the given Role for the subject tree. Listing methods fetch
 * nodes from the subject repository through callbacks, map each node through a Converter and hand
 * the resulting list to a ValueConsumer or handler. refreshAll and invalidate call the
 * repository's invalidate, and refreshAll then fetches every node again.
 */
package edu.evbetra.subject.internal;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.Nullable;

import edu.evbetra.base.BaseComsumerHandler;
import edu.evbetra.base.ConvertUtil;
import edu.evbetra.base.Converter;
import edu.evbetra.base.Role;
import edu.evbetra.callback.ChainablePredicate;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.subject.State;
import edu.evbetra.subject.SubjectManager;
import edu.evbetra.subject.SubjectNode;
import edu.evbetra.subject.SubjectRepocitory;
import edu.evbetra.subject.Predicates;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class SubjectManagerImpl implements SubjectManager {

    final private Context appContext;
    final private IconRepository iconRepository;
    final private SubjectRepocitory subjectRepocitory;
    final private StateRepository stateRepository;
    final private RetailPredicate retailPredicate;

    /**
     * The raw context is passed on, and StateRepository reduces it to the application context
     * itself. IconRepository receives this manager while it is still being built, before
     * subjectRepocitory and retailPredicate are assigned.
     */
    public SubjectManagerImpl(Context context, Role role) {
        this.appContext = context;
        iconRepository = new IconRepository(appContext, this);
        stateRepository = new StateRepository(appContext);
        subjectRepocitory = new DefaultSubjectRepocitory(role);
        retailPredicate = new RetailPredicate(appContext, subjectRepocitory);
    }

    @Override
    public long getCurrentId(State state) {
        return stateRepository.getCurrentId(state);
    }

    @Override
    public int getNodeIcon(long subjectId) {
        return iconRepository.getNodeIcon(subjectId);
    }

    @Override
    public int getSubjectCover(long subjectId, boolean isOn) {
        return iconRepository.getSubjectCover(subjectId, isOn);
    }

    @Override
    public String getSubjectName(long subjectId) {
        SubjectNode subjectNode = subjectRepocitory.getNode(subjectId);
        // An unknown id yields an empty string rather than null.
        return subjectNode != null ? subjectNode.getName() : "";
    }

    @Override
    @Nullable
    public SubjectNode getSubjectNode(long subjectId) {
        return subjectRepocitory.getNode(subjectId);
    }

    @Override
    public void getSubjectNode(long subjectId, ValueConsumer<SubjectNode> consumer) {
        subjectRepocitory.getNode(subjectId, BaseComsumerHandler.of(consumer));
    }

    @Override
    public void invalidate() {
        subjectRepocitory.invalidate();
    }

    @Override
    public boolean isRetailSubject(long subjectId) {
        return retailPredicate.test(subjectId);
    }

    @Override
    public void listAllSubSubject(ValueConsumer<List<SubjectNode>> consumer) {
        // Selects every node for which both IsOn and IsSub hold, returned unconverted.
        listSubjectBy(consumer, (Converter<SubjectNode, SubjectNode>) ConvertUtil::identity,
                t -> Predicates.IsOn(t),
                t -> Predicates.IsSub(t));
    }

    @Override
    public void listPrimarySubject(ValueConsumer<List<SubjectNode>> consumer) {
        // Lists the direct children of the repository's root node, unconverted.
        listSubject(subjectRepocitory.getRootNode().getId(), BaseComsumerHandler.of(consumer), ConvertUtil::identity);
    }

    @Override
    public <TO> void listPrimarySubject(ValueConsumer<List<TO>> consumer, Converter<SubjectNode, TO> conv) {
        // Lists the children of subject id 0, converting each through conv.
        listSubject(0L, BaseComsumerHandler.of(consumer), conv);
    }

    @Override
    public void listSubSubject(long subjectId, ValueConsumer<List<SubjectNode>> consumer) {
        listSubject(subjectId, BaseComsumerHandler.of(consumer), ConvertUtil::identity);
    }

    @Override
    public <TO> void listSubSubject(long subjectId, ValueConsumer<List<TO>> consumer, Converter<SubjectNode, TO> conv) {
        listSubject(subjectId, BaseComsumerHandler.of(consumer), conv);
    }

    @Override
    public <TO> void listSubject(long subjectId, BaseComsumerHandler<List<TO>> handler, Converter<SubjectNode, TO> conv) {
        // Children arrive through the callback. Each is converted in order and collected into an
        // ArrayList by an Observable chain with no scheduler, so the success consumer gets the
        // list on the thread that delivered the children. Repository failures go to the handler's
        // failed consumer.
        subjectRepocitory.getChildren(subjectId, BaseComsumerHandler.of(
                t -> Observable.fromIterable(t).map(conv::convert).<List<TO>>collect(ArrayList::new, List::add).subscribe(list -> handler.getSuccess().accept(list)),
                throwable -> {
                    handler.getFailed().accept(throwable);
                }
        ));
    }

    @Override
    public <TO> void listSubjectBy(ValueConsumer<List<TO>> consumer, Converter<SubjectNode, TO> conv, ChainablePredicate<SubjectNode>... predicates) {
        subjectRepocitory.getAllNodes(BaseComsumerHandler.of(
                allNode -> {
                    List<TO> result = new ArrayList<>();
                    // Starts from an always-true predicate and ANDs in each non-null one, so a
                    // null or empty array keeps every node. For example, IsOn plus IsSub keeps a
                    // node only when both hold.
                    ChainablePredicate<SubjectNode> predicate = t -> Predicates.alwaysTrue(t);
                    if (predicates != null) {
                        for (ChainablePredicate<SubjectNode> pre : predicates) {
                            if (pre != null)
                                predicate = predicate.and(pre);
                        }
                    }
                    // Filtering runs over all nodes, not just one level, and keeps the
                    // repository's iteration order.
                    for (SubjectNode subjectNode : allNode) {
                        if (predicate.test(subjectNode)) {
                            result.add(conv.convert(subjectNode));
                        }
                    }
                    consumer.accept(result);
                })
        );
    }

    @Override
    public void listSubjectBy(ValueConsumer<List<SubjectNode>> consumer, ChainablePredicate<SubjectNode>... predicates) {
        listSubjectBy(consumer, ConvertUtil::identity, predicates);
    }

    @Override
    public void refreshAll(@Nullable BaseComsumerHandler<Iterable<SubjectNode>> comsumerHandler) {
        // invalidate runs before getAllNodes, so the fetch follows the reset.
        subjectRepocitory.invalidate();
        subjectRepocitory.getAllNodes(BaseComsumerHandler.of(
                t -> {
                    // The handler and each of its consumers may be null; a missing consumer drops
                    // the result or error.
                    if (comsumerHandler != null && comsumerHandler.getSuccess() != null) {
                        comsumerHandler.getSuccess().accept(t);
                    }
                },
                e -> {
                    if (comsumerHandler != null && comsumerHandler.getFailed() != null) {
                        comsumerHandler.getFailed().accept(e);
                    }
                }));
    }

    @Override
    public void registeObserver(State state, LifecycleOwner owner, ValueConsumer<Long> consumer) {
        stateRepository.registeObserver(state, owner, consumer);
    }

    @Override
    public void setCurrentId(State state, long subjectId) {
        stateRepository.setCurrentId(state, subjectId);
    }


}
