/*
 * Stand-in for com.smilerlee.util.lcsv.Column, the field annotation of an outside CSV library that no
 * registry serves.
 */
package com.smilerlee.util.lcsv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that ObjectCSVParser fills. name is a spreadsheet column letter: "A" is the first
 * cell of a row, "Z" the 26th, "AA" the 27th.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column
{
	String name();
}
