/*
 * Orders ContactsBean objects by their pinyin char value; contacts with the default '\0' come
 * first, and equal chars compare as ties.
 */
package com.dortelor.coolmms.bean;

import java.util.Comparator;

public class PinYinComparator implements Comparator<Object> {
               public int compare(Object o1,Object o2){
            	   ContactsBean p1= (ContactsBean)o1;
            	   ContactsBean p2= (ContactsBean)o2;
                        return Character.valueOf(p1.getPinyin()).compareTo(Character.valueOf(p2.getPinyin()));
               }
          }
