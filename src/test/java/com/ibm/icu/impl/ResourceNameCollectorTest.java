/*
 * Feeds file names one at a time to a ResourceNameCollector and checks the list it fills: the
 * locale part of each accepted name is added in input order, while the index and pool files, a
 * file with another extension and an upper-case name add nothing.
 */
package com.ibm.icu.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ResourceNameCollectorTest {

	@Test
	public void collectsLocaleNamesOfResFiles() {
		List<String> names = new ArrayList<String>();
		ResourceNameCollector collector = new ResourceNameCollector(new y(), names);
		for (String file : new String[] { "en_US.res", "de.res", "haw.res", "root.res", "res_index.res",
				"pool.res", "fr.txt", "EN.RES" }) {
			collector.a(file);
		}
		// "root" stands for the root locale, whose name is empty.
		assertEquals(Arrays.asList("en_US", "de", "haw", ""), names);
	}
}
