/*
 * Holds Gson-parsed nested maps keyed by parent id and turns one parent's entry into typed child
 * nodes linked into the tree.
 */
package edu.evbetra.address.internal;

import edu.evbetra.address.Node;
import edu.evbetra.address.NodeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class CityData implements Serializable {
    private Map<String, Map<String, Object>> data;

    public List<Node> getCities(Node parent,String key) {
        List<Node>nodes=new ArrayList<>();
        // Keys are the decimal text of the parent id, e.g. id 11 looks up "11".
        String id="" + parent.getId();
        Map<String, Object> stringObjectMap = data.get(id);
        if (stringObjectMap!=null) {
            Object citys = stringObjectMap.get(key);
            DiskData cityData = new DiskData();
            cityData.setData((List<List<Object>>) citys);
            List<Node> nodeList = cityData.getNodes();
            for (Node node : nodeList) {
                node.setParent(parent);
                // Children are both appended to the parent and returned, so repeating a call for
                // one parent adds them again.
                parent.getChildren().add(node);
                // A child gets the level below a province or city parent; for any other parent its
                // type stays null.
                if (parent.getNodeType().equals(NodeType.PROVINCE)){
                    node.setNodeType(NodeType.CITY);
                }
                if (parent.getNodeType().equals(NodeType.CITY)){
                    node.setNodeType(NodeType.AREA);
                }
                nodes.add(node);
            }

        }
        return nodes;
    }
}
