package edu.evbetra.mall.context;

import edu.evbetra.persistent.QueryKey;
import edu.evbetra.persistent.QueryKeyNames;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A key for data kept per user: keys of one class are equal for the same user id and role, and
 * their hash, and so the file name, stays the same across runs.
 */
@EqualsAndHashCode
@ToString
public class UserQueryKey implements QueryKey {

    private final String userId;
    private final String role;

    public UserQueryKey(UserInfo userInfo) {
        this.userId = userInfo.getId();
        this.role = userInfo.getMRole() == null ? null : userInfo.getMRole().getName();
    }

    @Override
    public String getKey() {
        return QueryKeyNames.toKeyString(this);
    }
}
