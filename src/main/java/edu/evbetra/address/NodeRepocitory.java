/*
 * Read-only lookup of address nodes and their direct children by numeric id.
 */
package edu.evbetra.address;

import java.util.List;

 public interface NodeRepocitory {

     long ID_ROOT=-1L;
     /**
      * 拿到直接子节点
      */
     List<Node> getChildren(long id);

     /**
      *拿到节点本身
      */
     Node getNode(long id);
 }
