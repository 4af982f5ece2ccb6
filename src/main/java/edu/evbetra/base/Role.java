/*
 * Two fixed roles; Role.PARENT.getName() returns "parents" and STUDENT returns "student".
 */
package edu.evbetra.base;

/**
 * 用户角色；name 是接口路径里角色的那一段。
 */
public enum Role {
    PARENT("parents"), STUDENT("student");

    private final String name;

    Role(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
