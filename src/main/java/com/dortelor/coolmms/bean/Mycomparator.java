/*
 * Orders ContactsBean objects by lowercased name; other object types or a null name throw an
 * exception.
 */
package com.dortelor.coolmms.bean;

import java.util.Comparator;

public class Mycomparator implements Comparator<Object> {
               public int compare(Object o1,Object o2){
            	   ContactsBean p1= (ContactsBean)o1;
            	   ContactsBean p2= (ContactsBean)o2;
                        return p1.getName().toLowerCase().compareTo(p2.getName().toLowerCase());
               }
          }
