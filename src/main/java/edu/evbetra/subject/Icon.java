/*
 * Holds a subject node's icon data as four strings, with Lombok-generated chaining accessors.
 */
package edu.evbetra.subject;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Icon {

    private String yj_member;
    private String icon;
    private String icon_unset;
    private String yj_zt;
}
