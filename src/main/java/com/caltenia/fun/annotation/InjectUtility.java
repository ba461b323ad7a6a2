/*
 * An empty class in the annotation package with no members.
 */
package com.caltenia.fun.annotation;

public class InjectUtility {
}
