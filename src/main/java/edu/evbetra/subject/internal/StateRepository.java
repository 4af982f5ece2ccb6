/*
 * Keeps one observable long per State, seeded in the constructor, and optionally copies it to
 * preferences. Callers read it with getCurrentId, write it with setCurrentId and watch it through
 * registeObserver. All three look up the node by StateNode.getId(state), and do nothing for a
 * state that was never saved, except getCurrentId, which returns -1. Only nodes flagged as
 * persistent are loaded from and written back to preferences, keyed by the node id.
 */
package edu.evbetra.subject.internal;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import edu.evbetra.base.BaseCrudRepository;
import edu.evbetra.base.Objects;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.student.http.PreferencesUtils;
import edu.evbetra.subject.State;

/**
 * 状态存储
 */
public class StateRepository extends BaseCrudRepository<String, StateNode> {
    private Context applicationContext;

    public StateRepository(Context context) {
        Objects.requireNonNull(context, "context can not be null");
        // Only the application context is kept, so the stored reference is not tied to the calling
        // component.
        this.applicationContext = context.getApplicationContext();

        //初始化
        save(new StateNode(State.HOMEWORK, true, new SubjectMutableLiveData<>(0L)));
        save(new StateNode(State.KNOWLEDGE, false, new SubjectMutableLiveData<>(1L)));
        save(new StateNode(State.NEWS, false, new SubjectMutableLiveData<>(0L)));
        save(new StateNode(State.ME, false, new SubjectMutableLiveData<>(0L)));
        save(new StateNode(State.UNKNOWN, false, new SubjectMutableLiveData<>(0L)));
        save(new StateNode(State.ERROOR_BOOK, false, new SubjectMutableLiveData<>(1L)));
        save(new StateNode(State.GRADE, false, new SubjectMutableLiveData<>(1L)));

        // Replaces the seeded value of persistent nodes with the stored one, defaulting to 0. For
        // example, HOMEWORK starts at 0 when nothing is stored, while KNOWLEDGE keeps its seeded 1
        // because it is not persistent.
        for (StateNode stateNode : findAll()) {
            if (stateNode.isPersiste()) {
                stateNode.getIdLiveData().setValue(PreferencesUtils.getLong(
                        context, stateNode.getId(), 0L));
            }
        }
    }

    /**
     * 获取状态中保存的值
     */
    public long getCurrentId(State state) {
        StateNode stateNode = findOne(StateNode.getId(state));
        if (stateNode != null) {
            MutableLiveData<Long> liveData = stateNode.getIdLiveData();
            if (liveData != null) {
                return liveData.getValue();
            }
        }
        // -1 marks a state with no node or no LiveData, distinct from the seeded values 0 and 1.
        return -1L;
    }

    /**
     * 注册观察者
     */
    public void registeObserver(State state, LifecycleOwner lifecycleOwner, ValueConsumer<Long> consumer) {
        StateNode stateNode = findOne(StateNode.getId(state));
        if (stateNode != null) {
            MutableLiveData<Long> liveData = stateNode.getIdLiveData();
            if (liveData != null) {
                liveData.observe(lifecycleOwner, consumer::accept);
            }
        }
    }

    /**
     * 设置状态
     */
    public void setCurrentId(State state, long id) {
        StateNode stateNode = findOne(StateNode.getId(state));
        if (stateNode != null) {
            MutableLiveData<Long> liveData = stateNode.getIdLiveData();
            if (liveData != null) {
                liveData.setValue(id);
                if (stateNode.isPersiste()) {
                    PreferencesUtils.putLong(applicationContext, stateNode.getId(), id);
                }
            }
        }
    }
}
