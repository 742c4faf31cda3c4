/*
 * An empty class that declares no fields or methods.
 */
package com.pelviza.util.bean;

public class StuSchoolsBean {
}
