/*
 * Reply of ParentApi.Service.queryMemberStatus. It holds retcode and one MemberItemInfo per entry
 * in data, returned as parsed without copying.
 */
package edu.evbetra.parents.model.membership;

import java.util.List;

/**
 * 孩子在各学科的会员状态。
 */
public class ChildMemberInfo {

    private int retcode;
    private List<MemberItemInfo> data;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public List<MemberItemInfo> getData() {
        return data;
    }

    public void setData(List<MemberItemInfo> data) {
        this.data = data;
    }
}
