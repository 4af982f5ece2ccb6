/*
 * Level of a node in the subject tree: the root, top-level subjects and their sub-subjects.
 */
package edu.evbetra.subject;

public enum SubjectType {
    ROOT,
    PRIMARY,
    SUB
}
