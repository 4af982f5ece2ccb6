/*
 * Static filters over subject nodes: in-use nodes, nodes of type SUB, and a filter that accepts
 * every node.
 */
package edu.evbetra.subject;

public class Predicates {

    public static boolean IsOn(SubjectNode node){
        return node.isInUse();
    }

    public static boolean IsSub(SubjectNode node){
        return node.getNodeType() == SubjectType.SUB;
    }

    public static boolean alwaysTrue(SubjectNode node){
        return true;
    }
}
