/*
 * Builds a subject record from a positional list of at least nine values and compares records by
 * id only.
 */
package edu.evbetra.subject.internal;

import edu.evbetra.subject.Icon;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString
@EqualsAndHashCode(of = "id")
class SubjectBean {
    private long id;
    private String name;
    private boolean isOn;
    private int subjectType;
    private long parentId;
    private Icon icon;

    SubjectBean(List<Object> objects) {
        if (objects.size() < 9) {
            throw new RuntimeException("objects.size() < 9");
        }
        // Numbers are parsed through Double so text such as "3.0" still works; the fraction is
        // truncated, so 3.9 becomes 3.
        this.id = Double.valueOf(objects.get(0).toString()).longValue();
        this.name = String.valueOf(objects.get(1).toString());
        this.isOn = Boolean.valueOf(objects.get(2).toString());
        this.subjectType = Double.valueOf(objects.get(3).toString()).intValue();
        this.parentId = Double.valueOf(objects.get(4).toString()).longValue();
        this.icon = new Icon();
        // A failure in any icon setter is printed and skipped, leaving the Icon with only the
        // fields set before it.
        try {
            this.icon.
                    setYj_member(objects.get(5).toString()).
                    setIcon(objects.get(6).toString()).
                    setIcon_unset(objects.get(7).toString()).
                    setYj_zt(objects.get(8).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
