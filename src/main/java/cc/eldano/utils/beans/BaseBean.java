/*
 * Empty Serializable base type, so every subclass is Serializable through it.
 */
package cc.eldano.utils.beans;

import java.io.Serializable;

public class BaseBean implements Serializable {

}
