/*
 * Response model with retcode, msg, an id and a list of Content entries.
 */
package edu.evbetra.parents.model;

import java.util.ArrayList;
import java.util.List;

public class VersionTextBookDetailInfo {
    /**
     * msg :
     * content : [{"tbname":"七年级上","name":"《从百草园到三味书屋》","book_list":[{"isbase":true,"isupon":true,"name":"(一)名著导读《西游记》","isremoved":false,"id":1127},{"isbase":true,"isupon":true,"name":"《从百草园到三味书屋》","isremoved":false,"id":1123},{"isbase":true,"isupon":true,"name":"同步拓展","isremoved":false,"id":11115}],"id":111}]
     * id : 1
     * retcode : 0
     */

    public String msg;
    public int id;
    public int retcode;
    /**
     * Starts as an empty list, so it is non-null until something assigns null.
     */
    public List<Content> content = new ArrayList<>();


}
