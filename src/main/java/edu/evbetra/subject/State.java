/*
 * Keys naming which module a current subject id belongs to in SubjectManager.
 */
package edu.evbetra.subject;

public enum State {
    HOMEWORK,
    KNOWLEDGE,
    NEWS,
    ME,
    UNKNOWN,
    ERROOR_BOOK,
    GRADE
}
