package edu.evbetra.student.module.main.entity;

/**
 * Items that a DiffUtil callback can compare with each other.
 */
public interface DiffSupport<T> {

    boolean areItemsTheSame(T other);

    boolean areContentsTheSame(T other);
}
