/*
 * Static string checks for int and decimal numbers, plus a formatter for call length.
 */
package com.zendetro.utils;

public class NumUtil {

    /**
     * Values outside int range, such as "3000000000", return false.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isDouble(String str) {
        try {
            Double.parseDouble(str);
            // "5" parses as a double, so the dot check makes plain integers and "1e3" return
            // false.
            if (str.contains("."))
                return true;
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isNumber(String str) {
        return isInteger(str) || isDouble(str);
    }
    
    public static String secondsTurnPoints(int billsec)
    {
    	String callduration = "";
    	
    	// 125 seconds gives 2'5''; under a minute, 45 gives 45''.
    	int miao = billsec % 60;
    	int fen = billsec /60;
    	if(fen==0){
    		callduration =  miao + "\'\'";
    	}else{
    		callduration =  fen + "\'" + miao + "\'\'";
    	}
    	
    	return callduration;
    }
    
}
