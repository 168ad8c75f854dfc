// Stands in for ICU's owner of a resource-name visitor (only its type is used).
package com.ibm.icu.impl;

class y {
}
