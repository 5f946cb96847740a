/*
 * Walks the direct child elements of a dom4j element, reading each child's name and text.
 */
package net.telrario.office.fc.xls;

import java.util.List;

import net.telrario.office.fc.dom4j.Element;

public class ElementDebugUtil {
	
	public static void print(Element e) {
    	if(e!=null) {
    		List<Element> list = e.elements();
    		if(list!=null) {
    			for(Element e1 : list) {
   				String name = e1.getName();
        			String text = e1.getText();
        		}
    		}
    	}
	}

}
