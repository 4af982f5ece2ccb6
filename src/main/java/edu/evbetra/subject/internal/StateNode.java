/*
 * Pairs a module State with a persistence flag and a LiveData that carries that module's current
 * subject id. Equality and hash code use state alone, so two nodes for the same module are equal.
 * getId builds the key "StateNode-" plus the state name, for example "StateNode-HOMEWORK"; the
 * static form computes the same key without an instance.
 */
package edu.evbetra.subject.internal;

import android.arch.lifecycle.MutableLiveData;

import edu.evbetra.student.module.main.entity.IdAndName;
import edu.evbetra.subject.State;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "state")
public class StateNode implements IdAndName {
    private State state;
    private boolean persiste;
    private MutableLiveData<Long> idLiveData;

    public StateNode(State state, boolean persiste, MutableLiveData<Long> idLiveData) {
        this.state = state;
        this.persiste = persiste;
        this.idLiveData = idLiveData;
    }

    public static String getId(State state){
        return StateNode.class.getSimpleName() +"-" + state.toString();
    }
    @Override
    public String getId() {
        return getId(state);
    }

    @Override
    public String getName() {
        return state.toString();
    }
}
