/*
 * Serializable, chainable user record holding an id, a name and a role, usable wherever IdAndName
 * is expected.
 */
package edu.evbetra.mall.context;

import edu.evbetra.base.Role;
import edu.evbetra.student.module.main.entity.IdAndName;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class UserInfo implements IdAndName, Serializable {

  private String id;
  private String name;
  private Role mRole;

}
