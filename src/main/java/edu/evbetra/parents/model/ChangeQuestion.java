/*
 * Implements SubQuestion as a plain holder: the constructor stores all five values and the getters
 * return them unchanged.
 */
package edu.evbetra.parents.model;

public class ChangeQuestion implements SubQuestion {
    public String ctype;
    public int qtype;
    /**
     * None of the getters below return level, so callers read it through this public field.
     */
    public int level;
    public String title;
    public int num;

    public ChangeQuestion(String ctype, int qtype, int level, String title, int num) {
        this.ctype = ctype;
        this.qtype = qtype;
        this.level = level;
        this.title = title;
        this.num = num;
    }


    @Override
    public String getCtype() { return ctype; }

    @Override
    public int getQtype() {
        return qtype;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getNum(){
        return num;
    }
}
