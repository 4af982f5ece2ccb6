/*
 * Field-only reply model with couldtry, couldview, product and producttype values, and a list of
 * lesson items.
 */
package edu.evbetra.parents.model;

import java.io.Serializable;
import java.util.List;

public class LeakPointDetailInfo {

    public int couldtry;
    public int couldview;
    public String msg;
    public int product;
    public int producttype;
    public int retcode;
    public List<KnowledgeItem> lessons;

    /**
     * Only this nested item implements Serializable; the enclosing reply class does not.
     */
    public static class KnowledgeItem implements Serializable {
        public long id;
        public String knowledgedesc;
        public String name;
        public String videoobjlist;

    }
}
