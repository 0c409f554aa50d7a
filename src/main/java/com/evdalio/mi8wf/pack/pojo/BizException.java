/*
 * Checked exception that carries only a message string.
 */
package com.evdalio.mi8wf.pack.pojo;

public class BizException extends Exception {
    public BizException(String message) {
        super(message);
    }
}
