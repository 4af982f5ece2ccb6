/*
 * Empty public class with no members beyond its implicit constructor.
 */
package edu.evbetra.mall.internal;

public class DefalutHostDelegate {
}
