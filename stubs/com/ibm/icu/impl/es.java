// Stands in for ICU's resource-file visitor: a(name) is called with each file name found.
package com.ibm.icu.impl;

interface es {
	void a(String fileName);
}
