/*
 * Fixed marker z-orders: self 100, proximity opponents 11, opponents 10, or 9 when the user leads,
 * and decor 0.
 */
package de.zalnenia.frontend.activities.rowing.map.core;

public class ZIndexHelper {

    public static int forOppenent(boolean amIinTheLead) {
        return amIinTheLead? 9 : 10;
    }

    public static int forOpponentByProximity(double distance){
        return 11;
    }

    public static int forSelf(){
        return 100;
    }

    public static int forDecor(){
        return 0;
    }

}
