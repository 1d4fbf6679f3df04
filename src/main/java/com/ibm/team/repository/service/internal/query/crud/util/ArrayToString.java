/*
 * Formats arrays of each primitive type, and of Object, as text inside braces with ", " between
 * elements. For example, int {1, 2, 3} gives "{1, 2, 3}", and an empty array gives "{}". Each
 * element goes through StringBuffer.append, so values print in Java's standard text form.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class ArrayToString {
    /** 
     * Answer a textual representation of the array.
     */
    public static String asString(char[] anArray) {
    	StringBuffer aBuffer = new StringBuffer();
    	aBuffer.append("{");
		for (int i = 0; i < anArray.length; i++) {
				// A char is appended as the character itself, not as its numeric code, so {'a',
				// 'b'} gives "{a, b}".
				aBuffer.append(anArray[i]);
				// The separator follows every element except the last, so no trailing comma
				// appears.
				if (i < anArray.length - 1) {
		    		aBuffer.append(", ");
				}		
		}
    	aBuffer.append("}");
    	return aBuffer.toString();
    }

    /** 
     * Answer a textual representation of the array.
     */
    public static String asString(double[] anArray) {
    	StringBuffer aBuffer = new StringBuffer();
    	aBuffer.append("{");
		for (int i = 0; i < anArray.length; i++) {
				// Doubles print in Java's decimal form, so {1, 2.5} gives "{1.0, 2.5}".
				aBuffer.append(anArray[i]);
				if (i < anArray.length - 1) {
		    		aBuffer.append(", ");
				}		
		}
    	aBuffer.append("}");
    	return aBuffer.toString();
    }

    /** 
     * Answer a textual representation of the array.
     */
    public static String asString(float[] anArray) {
    	StringBuffer aBuffer = new StringBuffer();
    	aBuffer.append("{");
		for (int i = 0; i < anArray.length; i++) {
				aBuffer.append(anArray[i]);
				if (i < anArray.length - 1) {
		    		aBuffer.append(", ");
				}		
		}
    	aBuffer.append("}");
    	return aBuffer.toString();
    }

    /** 
     * Answer a textual representation of the array.
     */
    public static String asString(int[] anArray) {
    	StringBuffer aBuffer = new StringBuffer();
    	aBuffer.append("{");
		for (int i = 0; i < anArray.length; i++) {
				aBuffer.append(anArray[i]);
				if (i < anArray.length - 1) {
		    		aBuffer.append(", ");
				}		
		}
    	aBuffer.append("}");
    	return aBuffer.toString();
    }

    /** 
     * Answer a textual representation of the array.
     */
    public static String asString(long[] anArray) {
    	StringBuffer aBuffer = new StringBuffer();
    	aBuffer.append("{");
		for (int i = 0; i < anArray.length; i++) {
				aBuffer.append(anArray[i]);
				if (i < anArray.length - 1) {
		    		aBuffer.append(", ");
				}		
		}
    	aBuffer.append("}");
    	return aBuffer.toString();
    }

    /** 
     * Answer a textual representation of the array.
     */
    public static String asString(Object[] anArray) {
    	StringBuffer aBuffer = new StringBuffer();
    	aBuffer.append("{");
		for (int i = 0; i < anArray.length; i++) {
		        // Null elements print as "null". Other elements use their own toString.
		        if (anArray[i]==null)
		            aBuffer.append("null");
				else
				    aBuffer.append(anArray[i].toString());
				if (i < anArray.length - 1) {
		    		aBuffer.append(", ");
				}		
		}
    	aBuffer.append("}");
    	return aBuffer.toString();
    }

    /** 
     * Answer a textual representation of the array.
     */
    public static String asString(boolean[] anArray) {
    	StringBuffer aBuffer = new StringBuffer();
    	aBuffer.append("{");
		for (int i = 0; i < anArray.length; i++) {
				// Booleans print as true or false.
				aBuffer.append(anArray[i]);
				if (i < anArray.length - 1) {
		    		aBuffer.append(", ");
				}		
		}
    	aBuffer.append("}");
    	return aBuffer.toString();
    }

}
