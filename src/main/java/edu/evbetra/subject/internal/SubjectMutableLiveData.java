/*
 * MutableLiveData that starts holding the value given at construction.
 */
package edu.evbetra.subject.internal;

import android.arch.lifecycle.MutableLiveData;

class SubjectMutableLiveData<T> extends MutableLiveData<T> {
    public SubjectMutableLiveData(T value) {
        super();
        super.setValue(value);
    }
}
