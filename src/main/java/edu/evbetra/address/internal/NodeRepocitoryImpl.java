/*
 * Builds the full address tree when constructed, from province.json, city.json and area.json on
 * the classpath, and answers lookups from an id-keyed map. The constructor creates the root, then
 * attaches provinces, then cities under each province, then areas under each city. Each step finds
 * its parents among the nodes the previous step added, so the order matters. After loading,
 * getNode and getChildren only read nodeCache.
 */
package edu.evbetra.address.internal;

import com.google.gson.Gson;

import edu.evbetra.address.Node;
import edu.evbetra.address.NodeRepocitory;
import edu.evbetra.address.NodeType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NodeRepocitoryImpl implements NodeRepocitory,Serializable {

    /**
     * Transient because it is only needed while the constructor loads data.
     */
    private transient final Gson gson;

    private final Node root;
    /**
     * Holds every loaded node by id, root included under ID_ROOT; a repeated id replaces the
     * earlier entry.
     */
    private final Map<Long,Node> nodeCache;

    public NodeRepocitoryImpl() {
         this.gson=new Gson();
         this.root=new Node();
        this.nodeCache=new HashMap<>();
         root.setId(ID_ROOT);
         root. setNodeType(NodeType.ROOT);
         root.setName("root");
         nodeCache.put(ID_ROOT,root);
         loadProvince();
         loadCity();
         loadArea();
    }

    private void cacheNodes(List<Node> nodeList){
        for (Iterator<Node> iterator = nodeList.iterator(); iterator.hasNext();) {
            Node node =  iterator.next();
            nodeCache.put(node.getId(), node);
        }

    }

    /**
     * Wraps the resource text as {"data": ...} so Gson fills the data field of DiskData or
     * CityData; lines are joined without line breaks.
     */
    private String getDataString(String filename){

        InputStream inputStream = getClass().getClassLoader().getResourceAsStream(filename);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{")
                .append("\"data\":");
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        stringBuilder.append("}");
        return stringBuilder.toString();

    }

    private void loadArea(){
        String json=getDataString("area.json");
        CityData cityData = gson.fromJson(json, CityData.class);
        List<Node>cities=new ArrayList<>();
        // Cities are copied to a list first, since caching areas while iterating
        // nodeCache.values() would change the map mid-iteration.
        for (Iterator<Node> iterator = nodeCache.values().iterator(); iterator.hasNext();) {
            Node node =  iterator.next();
            if (node.getNodeType()== NodeType.CITY){
                cities.add(node);
            }
        }

        for (Iterator<Node> iterator = cities.iterator(); iterator.hasNext();) {
            Node city =  iterator.next();
            // Area children sit under the "districts" key of each city id.
            List<Node> areas = cityData.getCities(city, "districts");
            cacheNodes(areas);
        }
    }

    private void loadCity(){
        String json=getDataString("city.json");
        CityData cityData = gson.fromJson(json, CityData.class);
        // Only root's direct children, the provinces, are walked here.
        for (Iterator<Node> iterator = root.getChildren().iterator(); iterator.hasNext();) {
            Node province =  iterator.next();
            List<Node> cityList = cityData.getCities(province, "cities");
            cacheNodes(cityList);
        }

    }

    private  void loadProvince(){
        String json=getDataString("province.json");
        DiskData provinces = gson.fromJson(json, DiskData.class);
        List<Node> nodes = provinces.getNodes();
        for (Iterator<Node> iterator = nodes.iterator(); iterator.hasNext();) {
            Node node =  iterator.next();
            // The type is set here because DiskData leaves it null, and getCities reads it to type
            // the children.
            node.setNodeType(NodeType.PROVINCE);
            node.setParent(root);
            root.getChildren().add(node);
            nodeCache.put(node.getId(),node);
        }

    }



    @Override
    public List<Node> getChildren(long id) {
         Node node=nodeCache.get(id);
        if (node!=null){
            // This is the node's own child list; an unknown id gets a new empty list.
            return  node.getChildren();
        }
        return new ArrayList<>();
    }

    @Override
    public Node getNode(long id) {
        // Unknown ids return null.
        return nodeCache.get(id);
    }
}
