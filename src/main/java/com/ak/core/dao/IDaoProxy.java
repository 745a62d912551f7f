/*
 * Empty interface: declares no methods or constants for implementing classes.
 */
package com.ak.core.dao;

public interface IDaoProxy {
}
