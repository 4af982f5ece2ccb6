/*
 * A serializable address tree node with chained setters; equality and hashing use only the id.
 */
package edu.evbetra.address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(of = "id")
@ToString(exclude = "parent")
@NoArgsConstructor
@AllArgsConstructor
public class Node implements Serializable{
    private String name;
    private long id;
    private NodeType nodeType;
    private Node parent;
    private List<Node>  children=new ArrayList<>();
}
