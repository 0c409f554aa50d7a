/*
 * A group id and index paired with an x and y position.
 */
package com.evdalio.mi8wf.pack.pojo;

public class TargetPair extends BasePojo {
    public Integer groupid;
    public Integer groupindex;

    public Integer x;
    public Integer y;
}
