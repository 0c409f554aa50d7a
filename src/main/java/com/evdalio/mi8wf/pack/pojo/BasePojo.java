/*
 * Empty superclass with only a no-argument constructor, extended by the data classes.
 */
package com.evdalio.mi8wf.pack.pojo;

/**
 * POJO类的超类，用来区分该类是POJO类
 *
 */
public class BasePojo {


    public BasePojo() {
    }


}
