/*
 * Same ordering as Mycomparator: lowercased names compared with String.compareTo, which orders by
 * UTF-16 code units.
 */
package com.dortelor.coolmms.bean;

import java.util.Comparator;

public class NameComparator implements Comparator<Object> {
	public int compare(Object o1, Object o2) {
	      String name1 = ((ContactsBean) o1).getName().toLowerCase();
	      String name2 = ((ContactsBean) o2).getName().toLowerCase();
	      return name1.compareTo(name2);
	 } 
}
