package com.dalrilor.fusion;

/**
 * Has no fields or methods; instances carry no state.
 */
public class SimpleMarker {
}
