package edu.evbetra.mall.context;

import edu.evbetra.base.Role;
import edu.evbetra.student.module.main.entity.IdAndName;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates the getters that fulfil IdAndName from id and name.
 */
@Data
public class UserInfo implements IdAndName, Serializable {

  private String id;
  private String name;
  private Role mRole;

}
