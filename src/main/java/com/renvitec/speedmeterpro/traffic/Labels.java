/*
 * A plain holder of four public text fields, with no behaviour of its own.
 */
package com.renvitec.speedmeterpro.traffic;

public class Labels {
    public String wifi, mobile, total, label;

}
