/*
 * Caches the subject tree in memory and fills it from the network on demand. Each asynchronous
 * lookup is wrapped in a worker whose call reads the cache, reports success and returns null on a
 * miss. doWork then fetches the subject list, and handleSubjectResponse saves new nodes, links
 * parents to children and reruns the same worker. The root node with id 0 is created in the
 * constructor and saved back by invalidate, so it stays in the cache.
 */
package edu.evbetra.subject.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import edu.evbetra.base.BaseComsumerHandler;
import edu.evbetra.base.BaseCrudRepository;
import edu.evbetra.base.CommonSubscriber;
import edu.evbetra.base.Role;
import edu.evbetra.student.http.ApiFactory;
import edu.evbetra.subject.SubjectNode;
import edu.evbetra.subject.SubjectRepocitory;
import edu.evbetra.subject.SubjectType;
import edu.evbetra.subject.api.SubjectApi;
import edu.evbetra.subject.api.input.YjSubjectInput;
import edu.evbetra.subject.api.output.YjSubjectOutput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultSubjectRepocitory extends BaseCrudRepository<Long, SubjectNodeImpl> implements SubjectRepocitory, Serializable {
    private static final String TAG = "====_SubjectRepocitory";
    private final Role role;
    /**
     * The root: id ROOT_ID, type ROOT, no parent; invalidate saves this same object back.
     */
    private SubjectNodeImpl rootNode;

    public DefaultSubjectRepocitory(Role role) {
        this.role = role;
        rootNode = new SubjectNodeImpl();
        rootNode.setId(ROOT_ID).setName("全部").setNodeType(SubjectType.ROOT).setParent(null);
        save(rootNode);
    }

    private void doWork(SubjectWorker<?> work){
        // A non-null result means the handler was already served from cache; null starts a fetch,
        // after which the same worker runs again.
        if(work.call() == null){
            fetchSubject(work);
        }
    }

    private void fetchSubject( SubjectWorker<?> worker){
        Log.i(TAG, "fetchSubject() called");
        YjSubjectInput  yjSubjectInput = new YjSubjectInput();
        // On error only the worker's failed callback receives the throwable; the worker is not
        // rerun.
        getSubjectApi().getSubject(role.getName(), yjSubjectInput.toMap())
                .subscribe(CommonSubscriber.create((YjSubjectOutput output) -> handleSubjectResponse(worker, output),
                        e -> worker.getComsumerHandler().getFailed().accept(e)));

    }

    private SubjectApi getSubjectApi() {
        return ApiFactory.getApi(SubjectApi.class);
    }

    private void  handleSubjectResponse(SubjectWorker<?> worker,YjSubjectOutput output){
        List<List<Object>> retlist = output.getRetlist();
        List<SubjectBean> subjectBeans = new ArrayList<>();
        // 处理从网路获取的数据
        for (List<Object> os: retlist) {
            SubjectBean bean = new SubjectBean(os);
            // Ids already cached are skipped, so a repeated fetch neither duplicates nor replaces
            // existing nodes, and only new beans go on to be linked.
            if(findOne(bean.getId())==null){
                SubjectType subjectType;
                // Parent id 0 equals ROOT_ID: a row with parent 0 becomes PRIMARY, a row with
                // parent 5 becomes SUB.
                if(bean.getParentId() == 0){
                    subjectType = SubjectType.PRIMARY;
                } else {
                    subjectType = SubjectType.SUB;
                }

                SubjectNodeImpl node = new SubjectNodeImpl().setInUse(bean.isOn()).setName(bean.getName()).setId(bean.getId())
                        .setNodeType(subjectType).setIcon(bean.getIcon());
                save(node);
                subjectBeans.add(bean);
            }
        }

        // 给各个node设置好parent和children
        for (SubjectBean sb: subjectBeans) {
            long pid = sb.getParentId();
            SubjectNodeImpl cNode = findOne(sb.getId());
            SubjectNodeImpl pNode = findOne(pid);
            if(cNode != null && pNode != null){
                cNode.setParent(pNode);
                // Top-level subjects are linked under rootNode here, and this list is what
                // getChildren(0) returns.
                pNode.getMutableChildren().add(cNode);
            }

        }
        // Reruns the worker on the filled cache. The worker itself reports success to its handler;
        // a result that is still missing is reported as a failure.
        if(worker != null){
            if(worker.call() == null){
                worker.getComsumerHandler().getFailed().accept(new IllegalStateException("Subject not found"));
            }
        }

    }

    @Override
    public void getAllNodes(BaseComsumerHandler<Iterable<SubjectNode>> baseComsumerHandler) {
        SubjectWorker<Iterable<SubjectNode>> work = new AbstractSubjectWorker<Iterable<SubjectNode>>(this, 0L,baseComsumerHandler) {
            @Nullable
            @Override
            public Iterable<SubjectNode> call() {
                ArrayList<SubjectNode> result = new ArrayList<>();
                Iterable<SubjectNodeImpl> allNodes = findAll();
                if(allNodes != null){
                    for (SubjectNode node : allNodes) {
                        // The root is skipped, so a cache holding only the root yields an empty
                        // list; that is reported as null, which makes doWork fetch.
                        if (!SubjectType.ROOT.equals(node.getNodeType())) {
                            result.add(node);
                        }
                    }
                }

                if(!result.isEmpty()){
                    // Success is reported only when at least one subject is cached.
                    this.comsumerHandler.getSuccess().accept(result);
                }
                return result.isEmpty() ? null : result;
            }
        };
        doWork(work);
    }

    @Nullable
    @Override
    public List<SubjectNode> getChildren(long parentId) {
        // Cache only, never fetches: returns the parent's children, or null when parentId is not
        // cached.
        SubjectNode parent = getNode(parentId);
        return parent != null ? parent.getChildren() : null;
    }


    @Override
    public void getChildren(long parentId, BaseComsumerHandler<List<SubjectNode>> baseComsumerHandler) {
       doWork(new MultipleSubjectWorker(this, parentId, baseComsumerHandler));
    }

    private static class MultipleSubjectWorker extends AbstractSubjectWorker<List<SubjectNode>> {


        MultipleSubjectWorker(SubjectRepocitory subjectRepocitory, Long id, BaseComsumerHandler<List<SubjectNode>> baseComsumerHandler) {
            super(subjectRepocitory, id, baseComsumerHandler);
        }

        @Nullable
        @Override
        public List<SubjectNode>call() {
            List<SubjectNode> child = subjectRepocitory.getChildren(id);
            // A missing parent is a miss. An empty list is a hit for every id except 0: the root
            // always exists, so an empty root list means nothing is loaded yet, while an empty
            // list for, say, id 12 marks a leaf and is delivered as is.
            if(child != null && (id != 0L ||  child.size() > 0)){
                comsumerHandler.getSuccess().accept(child);
            } else {
                child = null;
            }
            return child;
        }
    }

    @Nullable
    @Override
    public SubjectNode getNode(long id) {
        // Cache only; returns null for an id that is not cached.
        return findOne(id);
    }

    @Override
    public void getNode(long id, BaseComsumerHandler<SubjectNode> baseComsumerHandler) {
        // An id that is not cached starts a fetch; if it is still absent afterwards, the handler
        // receives IllegalStateException("Subject not found").
        doWork(new SingleSubjectWorker(this, id, baseComsumerHandler));
    }

    /**
     * 总是从缓存获取
     */
    @NonNull
    @Override
    public SubjectNode getRootNode() {
        return rootNode;
    }

    @Override
    public void getRootNode(BaseComsumerHandler<SubjectNode> baseComsumerHandler) {
        // Delivered at once without a fetch, even when no subjects are loaded.
        baseComsumerHandler.getSuccess().accept(rootNode);
    }



    @Override
    public void invalidate() {
        SubjectNodeImpl root = (SubjectNodeImpl) getRootNode();
        // Clears the root's children and deletes every node, then saves the same root object back.
        // Later lookups therefore miss and refetch, while getRootNode keeps returning the same
        // instance.
        root.getMutableChildren().clear();
        deleteAll();
        save(root);
    }


    private static class SingleSubjectWorker extends AbstractSubjectWorker<SubjectNode> {


        SingleSubjectWorker(SubjectRepocitory subjectRepocitory, Long id, BaseComsumerHandler<SubjectNode> baseComsumerHandler) {
            super(subjectRepocitory, id, baseComsumerHandler);
        }

        @Nullable
        @Override
        public SubjectNode call() {
            // Hits for any cached id, including 0, which returns the root.
            SubjectNode node = subjectRepocitory.getNode(id);
            if(node != null){
                comsumerHandler.getSuccess().accept(node);
            }
            return node;
        }
    }
}
