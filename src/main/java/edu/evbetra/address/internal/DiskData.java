/*
 * Converts Gson-parsed rows into untyped nodes, reading each row's first element as the id and its
 * second as the name.
 */
package edu.evbetra.address.internal;

import edu.evbetra.address.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Data;

@Data
 class DiskData implements Serializable {
    private List<List<Object>> data;

    public List<Node> getNodes() {
        List<Node> nodeList=new ArrayList<>();
        for (Iterator iterator = data.iterator(); iterator.hasNext();) {
            List<Object> o = (List<Object>) iterator.next();
            Node node = new Node();
            // Going through Double accepts a parsed number such as 110000.0 or a numeric string,
            // then truncates it to a long.
            long id = Double.valueOf(o.get(0).toString()).longValue();
            String name = o.get(1).toString();

            node.setId(id);
            node.setName(name);
            nodeList.add(node);
        }
        return nodeList;
    }
}
