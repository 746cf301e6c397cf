/*
 * Copies a list of app registrations into a new LinkedList, keeping their order.
 */
package taldalor.api;

import com.heytap.mcs.opush.model.appconfig.AppRegister;

import java.util.ArrayList;
import java.util.LinkedList;

public class RegisterLists {
    /**
     * 工具类，将数组转换成链表
     */
    public static LinkedList<AppRegister> toLinkedList(ArrayList<AppRegister> registers){
        // A null input stays null rather than becoming an empty list, so callers must still
        // null-check the result.
        if(registers == null){
            return null;
        }else if(registers.isEmpty()){
            return new LinkedList<AppRegister>();
        }else{
            LinkedList<AppRegister> appRegisters = new LinkedList<AppRegister>();
            for(AppRegister appRegister: registers){
                appRegisters.add(appRegister);
            }
            return appRegisters;
        }
    }
}
