/*
 * Collects base names of .res files into the given list: it keeps names with an underscore other
 * than res_index, names two or three characters long, and adds hb.v's string form for root.
 */
package com.ibm.icu.impl;

import java.util.List;

import unnamed.hb;

class ResourceNameCollector implements es {

	final y owner;
	final List names;
	
	ResourceNameCollector(y owner, List names){
		this.owner = owner;
		this.names = names;
	}
	
	@Override
	public void a(String fileName) {
		if(fileName.endsWith(".res")){
			String baseName = fileName.substring(0, fileName.length() - 4);
			if( baseName.contains("_") && !baseName.equals("res_index")){
				names.add(baseName);
			}else if((baseName.length() == 2) || (baseName.length() == 3)){
				names.add(baseName);
			}else if(baseName.equalsIgnoreCase("root")){
				names.add(hb.v.toString());
			}
		}
	}
}
