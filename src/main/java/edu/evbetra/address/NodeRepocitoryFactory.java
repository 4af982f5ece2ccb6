/*
 * Lazily creates one shared repository using double-checked locking; destory drops it, so the next
 * get rebuilds it from the data files.
 */
package edu.evbetra.address;

import edu.evbetra.address.internal.NodeRepocitoryImpl;

public class NodeRepocitoryFactory {

    /**
     * Volatile so the unlocked first check sees a fully built instance.
     */
    private static volatile NodeRepocitory INSTANCE;

    public static void  destory(){
        if (INSTANCE!=null){
            INSTANCE=null;
        }
    }


    public static NodeRepocitory get() {

        if (INSTANCE == null) {

            synchronized (NodeRepocitoryImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NodeRepocitoryImpl();
                }
            }

        }
        return INSTANCE;

    }
}
